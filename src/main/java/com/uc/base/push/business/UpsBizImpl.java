/*
 * Builds and holds the push-business pipeline for one process. BuilderTask collects delegates and
 * strategies and fills in defaults for the optional ones. Its done() wires one shared PushStat, a
 * matcher chain, a parser, a notification manager and limit strategies into a NotifyMsgManager and
 * a PushMsgDispatcher, then passes them to a new UpsBizImpl. Incoming pushes reach the dispatcher
 * through onMessage. done() also sets up static helpers (PushLog, SharePreferenceUtil,
 * PushChannelType), and destroy() tears two of them down and drops the dispatcher, so onMessage
 * cannot be used after destroy.
 */
package com.uc.base.push.business;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.DefaultMsgMatcher;
import com.uc.base.push.business.core.MsgMatcherProxy;
import com.uc.base.push.business.core.PushMsgDispatcher;
import com.uc.base.push.business.core.impl.DefaultLoger;
import com.uc.base.push.business.core.impl.DefaultPushMsgModel;
import com.uc.base.push.business.core.impl.DefaultStat;
import com.uc.base.push.business.core.notification.ChannelType;
import com.uc.base.push.business.core.notification.PushChannelType;
import com.uc.base.push.business.core.notification.PushNotificationManager;
import com.uc.base.push.business.core.notify.NotifyMsgManager;
import com.uc.base.push.business.core.parser.PushMsgParser;
import com.uc.base.push.business.core.strategy.limit.DefaultLimitStrategy;
import com.uc.base.push.business.core.strategy.limit.PushLimitStrategyProxy;
import com.uc.base.push.business.delegate.IBitmapDelegate;
import com.uc.base.push.business.delegate.IChannelTypeDelegate;
import com.uc.base.push.business.delegate.ILogDelegate;
import com.uc.base.push.business.delegate.IMsgMatcher;
import com.uc.base.push.business.delegate.INotificationStrategy;
import com.uc.base.push.business.delegate.IPushLimitStrategy;
import com.uc.base.push.business.delegate.IPushMsgModel;
import com.uc.base.push.business.delegate.ISetting;
import com.uc.base.push.business.delegate.ISharePreferenceFactory;
import com.uc.base.push.business.delegate.IStatDelegate;
import com.uc.base.push.business.model.PushMsgModel;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.DefaultIconLoader;
import com.uc.base.push.business.utils.PushIconLoader;
import com.uc.base.push.business.utils.SharePreferenceUtil;
import com.uc.common.util.lang.AssertUtil;
import com.uc.processmodel.ProcessDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the objects built by BuilderTask.done(). The constructor is private, so
 * customize(context)...done() is the only way to get an instance.
 */
public class UpsBizImpl {

    private PushMsgDispatcher mPushMsgDispatcher;
    private NotifyMsgManager mNotifyMsgManager;
    private Context mContext;
    private PushMsgParser mPushMsgParser;
    private ProcessDescriptor mProcessDescriptor;
    /**
     * Copied from the builder and 0 when it was never set. UpsBizSdk.init registers UpsBizService
     * with this category only when it is above zero.
     */
    private int mBusinessCategory;

    private UpsBizImpl(Context context, ProcessDescriptor descriptor, int business, PushMsgDispatcher pushMsgDispatch,
                       NotifyMsgManager notifyMgr, PushMsgParser parser) {
        mContext = context;
        mProcessDescriptor = descriptor;
        mPushMsgDispatcher = pushMsgDispatch;
        mNotifyMsgManager = notifyMgr;
        mPushMsgParser = parser;
        mBusinessCategory = business;
    }

    public ProcessDescriptor getProcessDescriptor() {
        return mProcessDescriptor;
    }

    /**
     * Returns the shared PushSettingModel singleton rather than anything held by this instance, so
     * all instances see the same settings.
     */
    public ISetting getSetting() {
        return PushSettingModel.getInstance();
    }

    NotifyMsgManager getNotifyMsgManager() {
        return mNotifyMsgManager;
    }

    PushMsgParser getPushMsgParser() {
        return mPushMsgParser;
    }

    /**
     * After this call mPushMsgDispatcher is null, so onMessage would throw a NullPointerException,
     * and getNotifyMsgManager returns null. PushLog.destroy and SharePreferenceUtil.destroy are
     * static calls, so they are not scoped to this instance.
     */
    void destroy() {
        mPushMsgDispatcher = null;
        PushLog.destroy();
        mNotifyMsgManager = null;
        SharePreferenceUtil.destroy();
    }

    /**
     * Passes every argument unchanged to the dispatcher, which done() built around the same
     * matcher chain and parser this object exposes.
     */
    void onMessage(Context context, String msgId, String pushMsg, String channel) {
        mPushMsgDispatcher.onMessage(context, msgId, pushMsg, channel);
    }

    public int getBusinessCategory() {
        return mBusinessCategory;
    }

    /**
     * Starting point of the fluent setup; finish it with done() to get the UpsBizImpl.
     */
    public static BuilderTask customize(Context context) {
        return new BuilderTask(context);
    }

    /**
     * Each setter stores its argument and returns this so calls can be chained. done() requires
     * the resident process descriptor and at least one notification strategy; every other input
     * has a default or may stay null.
     */
    public static class BuilderTask {
        private Context mContext;

        private IMsgMatcher mBusMatcher;
        private IStatDelegate mStatDelegate;
        private ProcessDescriptor mProcessDescriptor;
        private List<INotificationStrategy> mNotificationStrategies;
        private PushLimitStrategyProxy mPushLimitStrategyProxy;
        private IPushMsgModel mPushMsgModel;
        private ILogDelegate mLogDelegate;
        private ChannelType mChannelType;
        private IBitmapDelegate mBitmapDelegate;
        private ISharePreferenceFactory mSharedPreferenceFactory;
        /**
         * Defaults to 0 when setBusinessCategory is not called.
         */
        private int mBusinessCategory;
        private IChannelTypeDelegate mChannelTypeDelegate;

        private BuilderTask(Context context) {
            mContext = context;
        }

        public BuilderTask setResidentProcess(ProcessDescriptor processDescriptor) {
            mProcessDescriptor = processDescriptor;
            return this;
        }

        public BuilderTask setMsgMatcher(IMsgMatcher msgMatcher) {
            mBusMatcher = msgMatcher;
            return this;
        }

        public BuilderTask setStatDelegate(IStatDelegate statDelegate) {
            mStatDelegate = statDelegate;
            return this;
        }

        /**
         * Creates the list on first use. done() asserts that the list is non-null, so this must be
         * called at least once; strategies are kept in call order.
         */
        public BuilderTask addNotificationStrategy(INotificationStrategy notificationStrategy) {
            if (mNotificationStrategies == null) {
                mNotificationStrategies = new ArrayList<>();
            }
            mNotificationStrategies.add(notificationStrategy);
            return this;
        }

        /**
         * Custom strategies are appended in call order, and done() appends a DefaultLimitStrategy
         * after all of them.
         */
        public BuilderTask addPushLimitStrategy(IPushLimitStrategy pushLimitStrategy) {
            if (mPushLimitStrategyProxy == null) {
                mPushLimitStrategyProxy = new PushLimitStrategyProxy();
            }
            mPushLimitStrategyProxy.append(pushLimitStrategy);
            return this;
        }

        public BuilderTask setPushMsgModel(IPushMsgModel model) {
            mPushMsgModel = model;
            return this;
        }

        public BuilderTask setLogDelegate(ILogDelegate logDelegate) {
            mLogDelegate = logDelegate;
            return this;
        }

        public BuilderTask setChannelType(ChannelType channelType) {
            mChannelType = channelType;
            return this;
        }

        public BuilderTask setBitmapDelegate(IBitmapDelegate bitmapDelegate) {
            mBitmapDelegate = bitmapDelegate;
            return this;
        }

        public BuilderTask setSharedPreferenceFactory(ISharePreferenceFactory factory) {
            mSharedPreferenceFactory = factory;
            return this;
        }

        public BuilderTask setBusinessCategory(int businessCategory) {
            mBusinessCategory = businessCategory;
            return this;
        }

        public BuilderTask setChannelTypeDelegate(IChannelTypeDelegate channelTypeDelegate) {
            mChannelTypeDelegate = channelTypeDelegate;
            return this;
        }

        /**
         * Fills in defaults for the model, icon loader, stat, limit proxy and logger, asserts the
         * two required inputs, then builds the graph. The builder's own fields keep those
         * defaults, and calling done again on the same builder reuses the same limit proxy, which
         * then gets another DefaultLimitStrategy.
         */
        public UpsBizImpl done() {
            if (mPushMsgModel == null) {
                mPushMsgModel = new DefaultPushMsgModel();
            }
            if (mBitmapDelegate == null) {
                mBitmapDelegate = new DefaultIconLoader();
            }
            if (mStatDelegate == null) {
                mStatDelegate = new DefaultStat();
            }

            if (mPushLimitStrategyProxy == null) {
                mPushLimitStrategyProxy = new PushLimitStrategyProxy();
            }
            if (mLogDelegate == null) {
                mLogDelegate = new DefaultLoger();
            }

            AssertUtil.mustNotNull(mProcessDescriptor, "processDescriptor not set, must resident process descriptor");
            AssertUtil.mustNotNull(mNotificationStrategies, "INotificationStrategy not set");

            PushStat pushStat = new PushStat(mStatDelegate);
            // The proxy is created empty because DefaultMsgMatcher needs notifyMgr, notifyMgr
            // needs pushMsgModel, and that needs the parser, which in turn needs this proxy. The
            // business matcher is appended now, ahead of the default one.
            MsgMatcherProxy msgMatcher = new MsgMatcherProxy();
            if (mBusMatcher != null) {
                msgMatcher.append(mBusMatcher);
            }

            PushMsgParser pushMsgParser = new PushMsgParser(msgMatcher);
            PushMsgModel pushMsgModel = new PushMsgModel(mPushMsgModel, pushMsgParser);
            PushLog.init(mLogDelegate);

            // Added after any strategies from addPushLimitStrategy and given the shared pushStat.
            mPushLimitStrategyProxy.append(new DefaultLimitStrategy(pushStat));

            PushIconLoader pushIconLoader = new PushIconLoader(mBitmapDelegate, pushStat);
            // Despite its variable name, this is the notification manager; the strategies are
            // added to it in the order they were collected.
            PushNotificationManager builderFactory = new PushNotificationManager(pushIconLoader);
            for (INotificationStrategy strategy : mNotificationStrategies) {
                builderFactory.addNotificationStrategy(strategy);
            }

            // mSharedPreferenceFactory gets no default, so it may be null here.
            SharePreferenceUtil.init(mSharedPreferenceFactory);

            NotifyMsgManager notifyMgr = new NotifyMsgManager(pushMsgModel,
                    builderFactory, mPushLimitStrategyProxy, pushStat, mProcessDescriptor);

            // This completes the proxy now that notifyMgr exists, so the default matcher comes
            // after the business matcher.
            msgMatcher.append(new DefaultMsgMatcher(mContext, pushStat, notifyMgr));

            // The dispatcher and the returned UpsBizImpl share this matcher and parser, so
            // getPushMsgParser parses with the same chain the dispatcher uses.
            PushMsgDispatcher pushMsgDispatch = new PushMsgDispatcher(msgMatcher, pushMsgParser, pushStat);
            PushChannelType.init(mChannelType);
            // Both are static settings taken straight from the builder and may be null if never
            // set.
            PushChannelType.setChannelTypeDelegate(mChannelTypeDelegate);

            return new UpsBizImpl(mContext, mProcessDescriptor, mBusinessCategory, pushMsgDispatch, notifyMgr,
                    pushMsgParser);
        }
    }
}
