/*
 * Tells the push SDK how to handle notifications. It supplies no custom builder and no delete
 * intent (both return null). Its click intent starts an activity in this app with the INVOKE
 * action, the message's URL, the caller tag "push", and the message's raw "extra" data.
 */
package com.FendeVo.intl.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.delegate.INotificationDelegate;
import com.uc.base.push.business.model.PushMsg;

public class NotificationDelegateAdapter implements INotificationDelegate {

    @Override
    public INotificationBuilder createNotificationBuilder(Context context) {
        return null;
    }

    @Override
    public PendingIntent createClickIntent(Context context, PushMsg data, Bundle options) {
        Intent intent = new Intent();
        intent.setAction(IntentConst.ACTION_INVOKE);
        // NEW_TASK is set because the activity is launched from a notification rather than from an
        // existing activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limiting the intent to this app's own package keeps the implicit INVOKE action from
        // resolving to other apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra(IntentConst.KEY_OPEN_URL, data.mNotificationData.get(IntentConst.KEY_OPEN_URL));
        intent.putExtra(IntentConst.KEY_CALLER, IntentConst.VAL_PD_PUSH);

        String newsCardData = data.mNotificationData.get("extra");
        intent.putExtra(IntentConst.KEY_DATA, newsCardData);
        Log.i("notify_delegate", "createClickIntent: extraData=" + newsCardData);
        // The notification ID is the request code. An existing PendingIntent for the same ID and
        // intent takes this message's extras.
        return PendingIntent.getActivity(context, data.mNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent createDeleteIntent(Context context, PushMsg data, Bundle options) {
        return null;
    }
}
