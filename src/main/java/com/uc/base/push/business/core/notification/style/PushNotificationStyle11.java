package com.uc.base.push.business.core.notification.style;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.utils.PushUtils;

/**
 * @ClassName: PushNotificationStyle11
 * @Description:  RemoteView
 */
public class PushNotificationStyle11 extends AbstractNotificationRemoteViewStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        CharSequence title = PushUtils.fromHtml(notificationData.mPushMsg.mNotificationData.get("title"));
        // Needs a non-empty title after HTML conversion and an icon bitmap. Otherwise it returns
        // false and leaves the builder untouched.
        if (!TextUtils.isEmpty(title) && notificationData.mIconBitmap != null && notificationData.mIconBitmap != null) {
            RemoteViews contentView = BannerStyleNotificationView.getCustomFillSingleRemoteViews(context, title, notificationData.mIconBitmap);
            builder.setContent(contentView);
            return true;
        } else {
            return false;
        }
    }
}
