/*
 * Decides whether a push message is shown now, delayed until its start time, or reported overdue.
 * It compares the message's show_time and show_end_time values with the current time in
 * milliseconds, and every path makes exactly one callback call.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;

public class TimeShowHandler extends AbstractPushShowHandler {

    public TimeShowHandler(Context context, IPushShowCallback callback) {
        super(context, callback);
    }

    @Override
    public void handleMsgImpl(PushMsg pushMsg) {
        long showTime = getPushTime(pushMsg, PushBizConstDef.KEY_NOTIFICATION_SHOW_TIME);
        long showEndTime = getPushTime(pushMsg, PushBizConstDef.KEY_NOTIFICATION_SHOW_END_TIME);
        PushLog.i(PushBizConstDef.LOG_TAG_PUSH_SHOW, String.format("TimeShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s", showTime,
                showEndTime, pushMsg.mRecvTime));

        // No start time means there is no window to wait for, so the message counts as expired.
        if (showTime == PushBizConstDef.INVALID_VALUE) {
            mCallback.performPushMsgOverdue(mContext, pushMsg);
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        PushLog.i(PushBizConstDef.LOG_TAG_PUSH_SHOW, String.format("TimeShowHandler, handleMsgImpl, currentTimeMillis=%s", currentTimeMillis));

        // For example, with start 1000 and now 400 the delay is 600 ms.
        if (currentTimeMillis < showTime) {
            mCallback.performPushDelay(mContext, pushMsg, showTime - currentTimeMillis);
        } else {
            // Shows only inside a window that has an end time. With start 1000 and end 5000, now
            // 3000 shows, while now 6000, or a missing end time, is overdue.
            if (showEndTime != PushBizConstDef.INVALID_VALUE && showTime <= showEndTime && currentTimeMillis <= showEndTime) {
                mCallback.performPushShow(mContext, pushMsg);
            } else {
                mCallback.performPushMsgOverdue(mContext, pushMsg);
            }
        }
    }
}
