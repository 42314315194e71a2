/*
 * Decides whether a push should be limited, and adds to or resets a shown-push counter.
 */
package com.uc.base.push.business.delegate;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;

public interface IPushLimitStrategy {
    boolean shouldLimitShowPush(Context context, PushMsg pushMsg);

    void increasePushShownCount(int count);

    void resetPushShownCount();
}
