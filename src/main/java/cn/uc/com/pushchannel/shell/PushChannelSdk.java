/*
 * Entry point for setting up the push channel. A fluent CustomizeTask collects channel services
 * plus message and stat delegates, and done wires them in. done initialises the utility facade and
 * resident proxy with the application context, caches every added service in ResidentProcess, and
 * sends the pre-init message. It then gives the proxy the delegates when running in the resident
 * process. initilize separately sends the init message.
 */
package cn.uc.com.pushchannel.shell;

import android.content.Context;
import android.os.Bundle;

import cn.uc.com.pushchannel.core.AbsChannelService;
import cn.uc.com.pushchannel.core.delegate.IChannelMessageDelegate;
import cn.uc.com.pushchannel.core.delegate.IChannelStatDelegate;
import cn.uc.com.pushchannel.core.utils.UtilsFacade;
import cn.uc.com.pushchannel.core.utils.assist.CollectionUtil;
import cn.uc.com.pushchannel.core.utils.assist.SystemUtil;
import cn.uc.com.pushchannel.resident.ResidentProcess;
import cn.uc.com.pushchannel.resident.ResidentProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushChannelSdk {

    /**
     * Only sends the init message with an empty Bundle. All local setup happens in
     * CustomizeTask.done instead.
     */
    public static void initilize(Context context) {
        PushChannelProxy.execInit(context, new Bundle());
    }

    public static CustomizeTask customize(Context context) {
        return new CustomizeTask(context);
    }

    /**
     * 客户化任务
     */
    public static class CustomizeTask {
        private Context mContext;
        private List<AbsChannelService> mPushChannels;
        private IChannelMessageDelegate mChannelMessageDelegate;
        private IChannelStatDelegate mChannelStatDelegate;

        private CustomizeTask(Context context) {
            // Keeps the application context rather than the one passed in, so the task does not
            // hold on to an Activity.
            mContext = context.getApplicationContext();
        }

        public CustomizeTask setChannelMessageDelegate(IChannelMessageDelegate delegate) {
            mChannelMessageDelegate = delegate;
            return this;
        }

        public CustomizeTask setChannelStatDelegate(IChannelStatDelegate delegate) {
            mChannelStatDelegate = delegate;
            return this;
        }

        /**
         * The list is created on the first add, so it stays null when no service is ever added.
         * Duplicates are kept.
         */
        public CustomizeTask addChannelService(AbsChannelService pushChannel) {
            if (mPushChannels == null) {
                mPushChannels = new ArrayList<>();
            }
            mPushChannels.add(pushChannel);
            return this;
        }

        public void done() {
            UtilsFacade.initilize(mContext);
            ResidentProxy.init(mContext);
            // Each added service goes into the resident process's business-service cache. When no
            // service was added, visit receives null.
            CollectionUtil.visit(mPushChannels, new CollectionUtil.ListVisitor<AbsChannelService>() {
                @Override
                public void walk(AbsChannelService channelService) {
                    ResidentProcess.getInstance().addCacheBusinessService(channelService);
                }
            });
            PushChannelProxy.preInit(mContext, new Bundle());
            // Delegates reach the proxy only in the resident process. Elsewhere the proxy keeps
            // what it had, so its stat logs instead.
            if (SystemUtil.isResidentProcess()) {
                PushChannelProxy.getInstance().mChannelMessageDelegate = mChannelMessageDelegate;
                PushChannelProxy.getInstance().mChannelStatDelegate = mChannelStatDelegate;
            }

            // This check runs after services are cached and pre-init is sent. A missing message
            // delegate therefore throws only after those steps have already happened.
            if (mChannelMessageDelegate == null) {
                String exMsg = String.format(Locale.getDefault(), "mChannelMessageDelegate:%s",
                        mChannelMessageDelegate);
                throw new RuntimeException(exMsg);
            }
        }
    }

}
