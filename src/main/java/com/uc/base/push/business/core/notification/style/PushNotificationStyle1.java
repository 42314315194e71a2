package com.uc.base.push.business.core.notification.style;

import android.content.Context;

import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.delegate.INotificationBuilder;

/**
 * @ClassName: PushNotificationStyle1
 * @Description:  标准通知栏
 */
public class PushNotificationStyle1 extends AbstractNotificationStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        boolean isMultiLine;
        String content = notificationData.mPushMsg.mNotificationData.get("text");
        // Text is multi-line only with at least two segments. "a\nb" gives 2, but "a\n" gives 1
        // because split drops trailing empty strings.
        isMultiLine = (content != null && content.split("\\n").length > 1);
        builder.setEnableContentTextShowMoreInfo(isMultiLine);
        builder.setContentSentenceEndType(INotificationBuilder.SentenceEndType.ellipsis);
        // Always accepts; null text only turns off show-more.
        return true;
    }
}
