package com.uc.base.push.business.core.notification;

import android.app.Notification;
import android.content.Context;

import com.uc.base.push.business.core.notification.style.HeadsUpNotification;
import com.uc.base.push.business.delegate.INotificationBuilder;

/**
 * notification style
 * */
public interface INotificationStyle {

    /**
     * 展示push headup notification
     * @return 返回是否需要展示headup notification
     * */
    boolean applyHeadUpNotification(Context aContext, NotificationData aData,Notification aNotification,
                              HeadsUpNotification.Builder aBuilder);

    /**
     * 展示push notification
     * @return 返回style是否处理了
     * */
    boolean applyNotification(Context aContext, NotificationData aData,
                              INotificationBuilder aBuilder);
}
