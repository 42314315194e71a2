/*
 * Base for handlers that take a push and report, through an IPushShowCallback, whether to show it,
 * delay it or expire it. handleMsg is the entry point and runs the subclass logic only when both
 * context and callback are set; otherwise the message is dropped without any callback.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.utils.PushUtils;

public abstract class AbstractPushShowHandler {

    protected Context mContext;
    protected IPushShowCallback mCallback;

    AbstractPushShowHandler(Context aContext, IPushShowCallback aCallback) {
        mContext = aContext;
        mCallback = aCallback;
    }

    public final void handleMsg(PushMsg aPushMsg) {
        if (mContext != null) {
            if (mCallback != null) {
                handleMsgImpl(aPushMsg);
            }
        }
    }

    protected abstract void handleMsgImpl(PushMsg aPushMsg);

    protected long getPushTime(PushMsg aPushMsg, String aTimeKey) {
        return PushUtils.getPushTime(aPushMsg.mNotificationData.get(aTimeKey));
    }
}
