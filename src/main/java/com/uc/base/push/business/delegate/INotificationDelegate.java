/*
 * Factory contract for a push message's notification builder and for its click and delete
 * PendingIntents, each intent given a Bundle of extras.
 */
package com.uc.base.push.business.delegate;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.uc.base.push.business.model.PushMsg;

public interface INotificationDelegate {
    PendingIntent createClickIntent(Context context, PushMsg msg, Bundle bundle);

    PendingIntent createDeleteIntent(Context context, PushMsg msg, Bundle bundle);

    INotificationBuilder createNotificationBuilder(Context context);
}
