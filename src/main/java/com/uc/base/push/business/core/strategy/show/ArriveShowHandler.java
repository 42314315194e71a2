/*
 * Handles a push as it arrives. It is shown right away unless it carries an end time that has
 * already passed, in which case it is reported overdue. Any start time is ignored.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;

public class ArriveShowHandler extends AbstractPushShowHandler{

    public ArriveShowHandler(Context aContext, IPushShowCallback aCallback) {
        super(aContext, aCallback);
    }

    @Override
    public void handleMsgImpl(PushMsg aPushMsg) {
        long showEndTime = getPushTime(aPushMsg, "show_end_time");
        long currentTimeMillis = System.currentTimeMillis();
        PushLog.i("ups-push_show", String.format("ArriveShowHandler, handleMsgImpl, showEndTime=%s, recvTime=%s, currentTime=%s", showEndTime, aPushMsg.mRecvTime, currentTimeMillis));

        // An unset end time never expires. The comparison is strict, so a message whose end time
        // equals the current millisecond is still shown.
        if (showEndTime != PushBizConstDef.INVALID_VALUE && showEndTime < currentTimeMillis) {
            mCallback.performPushMsgOverdue(mContext, aPushMsg);
            return;
        }
        mCallback.performPushShow(mContext, aPushMsg);
    }
}
