/*
 * Decides when to show a push from its start and end times. Missing times fall back to the receive
 * time and a default active span. It then reports overdue after the end, shows inside the window,
 * and does nothing before the start.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;

public class PervadeShowHandler extends AbstractPushShowHandler {

    public PervadeShowHandler(Context aContext, IPushShowCallback aCallback) {
        super(aContext, aCallback);
    }

    @Override
    public void handleMsgImpl(PushMsg aPushMsg) {
        long showTime = getPushTime(aPushMsg, "show_time");
        long showEndTime = getPushTime(aPushMsg, "show_end_time");

        PushLog.i("ups-push_show", String.format("PervadeShowHandler,msgid=%s handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s", aPushMsg.getLocalCompactMsgId(), showTime, showEndTime, aPushMsg.mRecvTime));
        // 未设定开始时间时，以收到消息的时间作为开始时间
        if (showTime == PushBizConstDef.INVALID_VALUE) {
            showTime = aPushMsg.mRecvTime;
        }
        // showEndTime 未定义, 则默认为showTime+4h
        if (showEndTime == PushBizConstDef.INVALID_VALUE) {
            // Counted from the start time chosen above.
            showEndTime = showTime + PushBizConstDef.MSG_ACTIVE_TIME;
        }
        long currentTimeMillis = System.currentTimeMillis();
        PushLog.i("ups-push_show", String.format("PervadeShowHandler, handleMsgImpl, currentTimeMillis=%s", currentTimeMillis));
        // Before the start neither callback runs and no delay is requested, so the message is
        // shown only if it is handled again later. Example: a message received at R with no times
        // set shows for any check from R up to R + MSG_ACTIVE_TIME and is overdue after that.
        if (currentTimeMillis > showEndTime) {
            PushLog.i("ups-push_show", "PervadeShowHandler, performPushMsgOverdue");
            mCallback.performPushMsgOverdue(mContext,aPushMsg);
        } else if(currentTimeMillis >= showTime){
            PushLog.i("ups-push_show", "PervadeShowHandler, performPushShow");
            mCallback.performPushShow(mContext,aPushMsg);
        }
    }
}
