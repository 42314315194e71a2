package com.uc.base.push.business.core.notification.style;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.base.push.business.core.notification.INotificationStyle;
import com.uc.base.push.business.core.notification.NotificationData;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.model.PushMsg;
import com.uc.common.util.lang.NumberUtil;

/**
 * @ClassName: PushNotificationStyle5
 * @Description: 沉浸式
 */
public class PushNotificationStyle5 implements INotificationStyle {

    @Override
    public boolean applyNotification(Context context, NotificationData notificationData, INotificationBuilder builder) {
        if (notificationData.mIconBitmap != null) {
            // Title and text are set empty, and the content is the icon banner alone.
            builder.setContentTitle("");
            builder.setContentText("");
            RemoteViews contentView = BannerStyleNotificationView.getRemoteViews(context, notificationData.mIconBitmap);
            builder.setContent(contentView);
            // Sound, vibration and light defaults are set only when the data allows vibration.
            if (notificationData.mAllowVibrate) {
                int defaults_num = getNotificationDefault(notificationData.mPushMsg);
                builder.setDefaults(defaults_num);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean applyHeadUpNotification(Context context, NotificationData notificationData, Notification
            notification, HeadsUpNotification.Builder builder) {

        if (notificationData.mIconBitmap != null) {
            View headsUpView = BannerStyleNotificationView.getHeadsUpView(context, notificationData.mIconBitmap);
            // The heads-up shows only the banner view, with both icons cleared.
            builder.setIcon(null).setSmallIcon(null).setCustomView(headsUpView);
            return true;
        }

        return false;
    }

    /**
     * Builds Notification.DEFAULT_* flags from the "sound", "vibrate" and "light" fields. Sound
     * and vibrate fall back to 1 and light falls back to 0, and only the value 1 enables a field.
     * Vibration is forced whenever sound is off. For example, sound=0, vibrate=0, light=1 gives
     * DEFAULT_VIBRATE | DEFAULT_LIGHTS.
     */
    private int getNotificationDefault(PushMsg pushMsg) {
        int defaults;

        int sound = NumberUtil.toInt(pushMsg.mNotificationData.get("sound"), 1);
        boolean enableSound = sound == 1;

        int vibrate = NumberUtil.toInt(pushMsg.mNotificationData.get("vibrate"), 1);
        boolean enableVibrate = vibrate == 1;

        int light = NumberUtil.toInt(pushMsg.mNotificationData.get("light"), 0);
        boolean enableLight = light == 1;

        defaults = enableSound ? Notification.DEFAULT_SOUND : 0;
        if (enableVibrate || !enableSound) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (enableLight) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        return defaults;
    }
}
