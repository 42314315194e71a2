package com.uc.base.push.business.core.notification.style;

import android.app.Notification;
import android.content.Context;

import com.uc.base.push.business.core.notification.INotificationStyle;
import com.uc.base.push.business.core.notification.NotificationData;

/**
 * Base of the styles built on the system notification layout: their heads-up window shows the
 * title, text and icons the builder was given.
 */
public abstract class AbstractNotificationStyle implements INotificationStyle {

    @Override
    public boolean applyHeadUpNotification(Context context, NotificationData data, Notification notification,
                                           HeadsUpNotification.Builder builder) {
        return true;
    }
}
