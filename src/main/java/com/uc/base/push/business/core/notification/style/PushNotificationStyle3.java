package com.uc.base.push.business.core.notification.style;

import android.content.Context;

import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.common.util.net.NetworkUtil;

/**
 * 大图通知栏
 */
public class PushNotificationStyle3 extends AbstractNotificationStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData,
                                     INotificationBuilder builder) {
        // The big picture is used only with a poster bitmap on Wi-Fi. Otherwise it returns false
        // and the builder is untouched.
        if (notificationData.mPosterBitmap != null && NetworkUtil.isWifiNetwork()) {
            builder.setBigPicture(notificationData.mPosterBitmap);
            return true;
        } else {
            return false;
        }
    }
}
