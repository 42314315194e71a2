/*
 * Receives the decisions of the show handlers: show a push now, show it after a delay given in
 * milliseconds, or drop it as overdue.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;

public interface IPushShowCallback {
    /**
     * 开始展示push消息
     */
    void performPushShow(Context context, PushMsg pushMsg);

    /**
     * 推迟展示push消息
     */
    void performPushDelay(Context context, PushMsg pushMsg, long delayTime);

    /**
     * push消息超时
     */
    void performPushMsgOverdue(Context context, PushMsg pushMsg);
}
