/*
 * Contract that handles the notification for a push message and returns a boolean result.
 */
package com.uc.base.push.business.delegate;

import android.content.Context;

import com.uc.base.push.business.model.PushMsg;

public interface INotificationStrategy {
    public boolean notify(Context context, PushMsg pushMsg);
}
