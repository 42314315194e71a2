package com.uc.base.push.business.core.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;
import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.core.notification.NotificationTextViewAttrs;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.common.util.lang.DateFormatUtil;

import java.util.Date;

/**
 * @ClassName: PushNotificationStyle6
 * @Description: 双行标题通知栏，无摘要
 */
public class PushNotificationStyle6 extends AbstractNotificationRemoteViewStyle{

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        CharSequence title = PushUtils.fromHtml(notificationData.mPushMsg.mNotificationData.get("title"));
        // Needs a non-empty title after HTML conversion. A null icon is allowed and shows the app
        // icon.
        if (!TextUtils.isEmpty(title)) {
            RemoteViews contentView = getRemoteViews(context, notificationData.mIconBitmap, title);
            builder.setContent(contentView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two-line title layout with an icon and the HH:mm time. No summary text is set.
     */
    public static RemoteViews getRemoteViews(Context context, Bitmap icon , CharSequence title) {
        RemoteViews remoteView;

        remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_title_double_line);
        if (icon != null) {
            remoteView.setImageViewBitmap(R.id.icon, icon);
        } else {
            remoteView.setImageViewResource(R.id.icon, R.drawable.icon);
        }

        // The title color is applied only on API 16 and above, so older devices keep the layout's
        // color. The time color below is set on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteView.setTextColor(R.id.title, NotificationTextViewAttrs.getInstance().getTitleColor());
        }

        // This is the time the view is built, not when the message was sent.
        String date = DateFormatUtil.getSimpleDateFormat("HH:mm").format(new Date());//消息获取时间
        remoteView.setTextViewText(R.id.custom_notification_fill_time, date);
        remoteView.setTextColor(R.id.custom_notification_fill_time, NotificationTextViewAttrs.getInstance().getTextColor());

        if (title != null ) {
            remoteView.setTextViewText(R.id.title, title);  // 标题
        }
        return remoteView;
    }
}
