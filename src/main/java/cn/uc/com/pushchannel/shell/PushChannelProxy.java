/*
 * Receives channel messages and statistics for the whole process, and sends pre-init and init
 * requests to the resident process. Each static sender puts the caller's Bundle under "param" in a
 * business message addressed to ResidentProcess's descriptor, then hands it to the ProcessClient
 * singleton. onMessage and stat forward to delegates that PushChannelSdk.CustomizeTask.done
 * assigns straight into the package-visible fields. When no stat delegate was set, stat falls back
 * to one that only logs.
 */
package cn.uc.com.pushchannel.shell;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.delegate.IChannelMessageDelegate;
import cn.uc.com.pushchannel.core.delegate.IChannelStatDelegate;
import cn.uc.com.pushchannel.resident.ResidentProcess;
import cn.uc.com.pushchannel.resident.ResidentProcessConst;

import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

import java.util.Locale;
import java.util.Map;

public class PushChannelProxy implements IChannelMessageDelegate, IChannelStatDelegate {

    private static final String TAG = "channel_sdk";
    /**
     * Created in the static initializer, so getInstance never returns null.
     */
    private static PushChannelProxy sSelf;

    /**
     * Package-visible so CustomizeTask.done can assign both delegates directly. It does so only in
     * the resident process.
     */
    IChannelMessageDelegate mChannelMessageDelegate;
    IChannelStatDelegate mChannelStatDelegate;

    public static PushChannelProxy getInstance() {
        return sSelf;
    }

    static {
        sSelf = new PushChannelProxy();
    }

    private PushChannelProxy() {
    }

    /**
     * 向resident进程发送预初始化消息
     */
    static void preInit(Context context, Bundle extras) {
        // The context argument is not read. Only extras travel, stored under "param" in the
        // message content.
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_PRE_INIT,
                null, ResidentProcess.getDescriptor());
        message.getContent().putParcelable("param", extras);
        ProcessClient.getInstance().sendMessage(message);
    }

    /**
     * 向resident进程发送初始化消息
     */
    static void execInit(Context context, Bundle extras) {
        // Same shape as preInit but uses the init message id. PushChannelSdk.initilize calls it
        // with an empty Bundle.
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(ResidentProcessConst.MsgId.MESSAGE_ID_RESIDENT_INIT,
                null, ResidentProcess.getDescriptor());
        message.getContent().putParcelable("param", extras);
        ProcessClient.getInstance().sendMessage(message);
    }

    @Override
    public void onMessage(ChannelMessage message) {
        mChannelMessageDelegate.onMessage(message);
    }

    @Override
    public void stat(String action, Map<String, String> args) {
        getChannelStatDelegate().stat(action, args);
    }

    private IChannelStatDelegate getChannelStatDelegate() {
        // The first stat call without an assigned delegate installs a logging one and caches it in
        // the field. A later assignment from done replaces it.
        if (mChannelStatDelegate == null) {
            mChannelStatDelegate = new IChannelStatDelegate() {
                @Override
                public void stat(String action, Map<String, String> args) {
                    // For example, action "open" with a map printing as {k=v} logs "action:open,
                    // args:{k=v}".
                    Log.i(TAG, String.format(Locale.getDefault(), "action:%s, args:%s", action, args));
                }
            };
        }
        return mChannelStatDelegate;
    }

}
