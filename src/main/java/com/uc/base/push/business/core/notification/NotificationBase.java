/*
 * Builds a bare notification with only a title and text and no intent. It uses getNotification
 * below Jelly Bean, where Notification.Builder.build is unavailable. NotificationTextViewAttrs
 * uses it as a probe.
 */
package com.uc.base.push.business.core.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationBase {
    @SuppressWarnings("deprecation")
	public static Notification createNotification(Context context, String title, String content) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return builder.getNotification();
        }
        return builder.build();
    }
}
