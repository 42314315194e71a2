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

/**
 * @ClassName: PushNotificationStyle7
 * @Description: 视频通知栏
 */
public class PushNotificationStyle7 extends AbstractNotificationRemoteViewStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        CharSequence mark = PushUtils.fromHtml(notificationData.mPushMsg.mNotificationData.get("mark"));
        // Only mark_icon_type "1" sets the play icon. Any other value leaves markIcon at 0, and
        // the mark icon view keeps its layout visibility.
        int markIcon = 0;
        if ("1".equals(notificationData.mPushMsg.mNotificationData.get("mark_icon_type"))) {
            markIcon = R.drawable.notification_custom_video_play;
        }
        CharSequence title = PushUtils.fromHtml(notificationData.mPushMsg.mNotificationData.get("title"));
        CharSequence text = PushUtils.fromHtml(notificationData.mPushMsg.mNotificationData.get("text"));

        RemoteViews contentView = getCustomVideoRemoteViews(context, title, text, mark, markIcon, notificationData.mIconBitmap, notificationData.mSmallIconBitmap);
        // contentView is null only for a null context, and then the builder is left without custom
        // content.
        if (contentView != null) {
            builder.setContent(contentView);
        }
        // Returns true even when no content view was set.
        return true;
    }

    /**
     * Video layout with a large icon (app icon fallback), an optional small tip icon, title, text,
     * mark label, mark icon and time. A null title, mark or smallIcon, or a markIconId of 0,
     * leaves that view as the layout defines it. A null text hides the text view.
     */
    public static RemoteViews getCustomVideoRemoteViews(Context context, CharSequence title, CharSequence text,
                                                        CharSequence mark, int markIconId, Bitmap icon, Bitmap smallIcon) {

        if (context == null) {
            return null;
        }

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_video_new);
        if (icon != null) {
            remoteView.setImageViewBitmap(R.id.custom_notification_video_icon, icon);
        } else {
            remoteView.setImageViewResource(R.id.custom_notification_video_icon, R.drawable.icon);
        }

        if (smallIcon != null) {
            remoteView.setImageViewBitmap(R.id.custom_notification_fill_tip, smallIcon);
        }

        if (title != null) {
            remoteView.setTextViewText(R.id.custom_notification_video_title, title);
            remoteView.setTextColor(R.id.custom_notification_video_title, NotificationTextViewAttrs.getInstance().getTitleColor());
        }

        if (text != null) {
            remoteView.setTextViewText(R.id.custom_notification_video_text, text);
            remoteView.setTextColor(R.id.custom_notification_video_text, NotificationTextViewAttrs.getInstance().getTextColor());
        } else {
            // Text is the only field explicitly hidden when absent.
            remoteView.setViewVisibility(R.id.custom_notification_video_text, View.GONE);
        }

        if (mark != null) {
            remoteView.setTextViewText(R.id.custom_notification_mark, mark);
            remoteView.setTextColor(R.id.custom_notification_mark, NotificationTextViewAttrs.getInstance().getTextColor());
            // The mark and mark icon are made visible only when present.
            remoteView.setViewVisibility(R.id.custom_notification_mark, View.VISIBLE);
        }

        if (markIconId > 0) {
            remoteView.setImageViewResource(R.id.custom_notification_video_im, markIconId);
            remoteView.setViewVisibility(R.id.custom_notification_video_im, View.VISIBLE);
        }

        // Build time, formatted HH:mm.
        String date = DateFormatUtil.getSimpleDateFormat("HH:mm").format(new Date());//消息获取时间
        remoteView.setTextViewText(R.id.custom_notification_fill_time, date);
        remoteView.setTextColor(R.id.custom_notification_fill_time, NotificationTextViewAttrs.getInstance().getTextColor());
        return remoteView;
    }
}
