package com.uc.base.push.business.core.notification.style;

import android.content.Context;

import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.delegate.INotificationBuilder;

/**
 * @ClassName: PushNotificationStyle2
 * @Description:  多行标准通知栏
 */
public class PushNotificationStyle2 extends AbstractNotificationStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        String content = notificationData.mPushMsg.mNotificationData.get("text");
        // Same rule as the standard style: a trailing newline alone does not make the text
        // multi-line.
        boolean isMultiLine = (content != null && content.split("\\n").length > 1);
        builder.setEnableContentTextShowMoreInfo(isMultiLine);
        // This differs from the standard style only in ending the content with nextLine instead of
        // an ellipsis.
        builder.setContentSentenceEndType(INotificationBuilder.SentenceEndType.nextLine);
        return true;
    }
}
