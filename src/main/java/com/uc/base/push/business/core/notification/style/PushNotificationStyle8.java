/*
 * Builds a custom notification layout and sets it as the builder's content view. applyNotification
 * reads the title and text from the message's notification map and converts them from HTML. It
 * then passes them, with the large and small bitmaps, to getCustomCoveredIconRemoteViews, which
 * fills the icon, tip, title, time and text views of one inflated layout.
 */
package com.uc.base.push.business.core.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;
import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.core.notification.NotificationTextViewAttrs;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.common.util.lang.DateFormatUtil;

import java.util.Date;

public class PushNotificationStyle8 extends AbstractNotificationRemoteViewStyle {
    @Override
    public boolean applyNotification(Context context, NotificationData messageData, INotificationBuilder builder) {
        // messageData.mPushMsg and its notification map must be non-null here, or this line throws
        // before any view is built.
        RemoteViews remoteView = getCustomCoveredIconRemoteViews(context, PushUtils.fromHtml(messageData.mPushMsg.mNotificationData.get("title")), PushUtils.fromHtml(messageData.mPushMsg.mNotificationData.get("text")), messageData.mIconBitmap, messageData.mSmallIconBitmap);
        // A null context yields no view, so setContent is skipped, though the method still returns
        // true.
        if (remoteView != null) {
            builder.setContent(remoteView);
        }
        return true;
    }

    public RemoteViews getCustomCoveredIconRemoteViews(Context context, CharSequence title, CharSequence text, Bitmap iconBitmap, Bitmap tipMessage) {
        RemoteViews remoteView = null;
        if (context != null) {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_fill_icon_new);
            // When no large bitmap was loaded, the icon slot falls back to the packaged icon
            // drawable, so it is never left empty.
            if (iconBitmap != null) {
                remoteView.setImageViewBitmap(R.id.custom_notification_fill_icon, iconBitmap);
            } else {
                remoteView.setImageViewResource(R.id.custom_notification_fill_icon, R.drawable.icon);
            }
            // Without a small bitmap, the tip view keeps whatever the layout itself defines.
            if (tipMessage != null) {
                remoteView.setImageViewBitmap(R.id.custom_notification_fill_tip, tipMessage);
            }
            if (title != null) {
                remoteView.setTextViewText(R.id.custom_notification_fill_title, title);
                remoteView.setTextColor(R.id.custom_notification_fill_title, NotificationTextViewAttrs.getInstance().getTitleColor());
                // The time stamp is written only when a title is present. It is formatted as
                // 24-hour hours and minutes at build time, e.g. 09:05.
                String systemTime = DateFormatUtil.getSimpleDateFormat("HH:mm").format(new Date());
                remoteView.setTextViewText(R.id.custom_notification_fill_time, systemTime);
                remoteView.setTextColor(R.id.custom_notification_fill_time, NotificationTextViewAttrs.getInstance().getTextColor());
            }
            // A null text hides the view with GONE so it takes no space; an empty but non-null
            // string is still set.
            if (text != null) {
                remoteView.setTextViewText(R.id.custom_notification_fill_text, text);
                remoteView.setTextColor(R.id.custom_notification_fill_text, NotificationTextViewAttrs.getInstance().getTextColor());
            } else {
                remoteView.setViewVisibility(R.id.custom_notification_fill_text, View.GONE);
            }
        }
        return remoteView;
    }
}
