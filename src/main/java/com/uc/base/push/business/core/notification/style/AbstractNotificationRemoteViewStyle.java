/*
 * Fills the in-app heads-up builder from the notification's own RemoteViews, so a style that posts
 * custom views shows the same layout in both places.
 */
package com.uc.base.push.business.core.notification.style;

import android.app.Notification;
import android.content.Context;

import com.uc.base.push.business.core.notification.INotificationStyle;
import com.uc.base.push.business.core.notification.NotificationData;

/**
 * Base of the styles that post their own RemoteViews: their heads-up window shows the same
 * views.
 */
public abstract class AbstractNotificationRemoteViewStyle implements INotificationStyle {

    @Override
    public boolean applyHeadUpNotification(Context context, NotificationData data, Notification notification,
                                           HeadsUpNotification.Builder builder) {
        // False means no custom view was set on the builder, since there is nothing to inflate.
        if (notification == null || notification.contentView == null) {
            return false;
        }
        builder.setCustomView(notification.contentView.apply(context, null));
        return true;
    }
}
