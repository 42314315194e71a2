/*
 * Maps a business type to a new processor: "SILENT_IGNORE" gives a silent processor, "WAUP" and
 * "WAUP_TEST" give a notification processor built with the shared notify manager, and any other
 * type gives null, which MsgMatcherProxy treats as no match.
 */
package com.uc.base.push.business.core;

import android.content.Context;

import com.uc.base.push.business.adapter.PushStat;
import com.uc.base.push.business.core.notify.NotifyMsgManager;
import com.uc.base.push.business.core.notify.NotifyMsgProcessor;
import com.uc.base.push.business.core.silent.SilentMsgProcessor;
import com.uc.base.push.business.delegate.IMsgMatcher;
import com.uc.base.push.business.delegate.IMsgProcessor;

/**
 * providerMatcher<br/>
 * 提供最基本的消息分发
 *
 */
public class DefaultMsgMatcher implements IMsgMatcher {

    private NotifyMsgManager mNotifyMsgManager;
    private Context mContext;
    private PushStat mPushStat;

    public DefaultMsgMatcher(Context context,PushStat pushStat,NotifyMsgManager notifyMsgManager){
        mContext = context;
        mPushStat = pushStat;
        mNotifyMsgManager = notifyMsgManager;
    }
    @Override
    public IMsgProcessor match(String busType) {
        // A fresh processor is built on every call, while context and stat object are shared by
        // all of them.
        if ("SILENT_IGNORE".equals(busType)) {
            return new SilentMsgProcessor(mContext, mPushStat);
        }
        if ("WAUP".equals(busType)||"WAUP_TEST".equals(busType)){
            return new NotifyMsgProcessor(mContext,mNotifyMsgManager,mPushStat);
        }
        return null;
    }
}
