/*
 * Shows a push message as a system notification and, when the checks allow it, as an in-app
 * heads-up window. doNotify drives the flow. It first records in the shared NotificationData
 * whether vibration is allowed and decides heads-up eligibility. It then builds an
 * INotificationBuilder with intents, text, priority and icon, lets the matched INotificationStyle
 * fill in the layout, and posts the result on the current channel. The same style object is then
 * asked to fill a HeadsUpNotification.Builder, and registered callbacks are told the message was
 * shown. The nested Builder gathers the delegates and wraps the style matcher in a proxy that
 * falls back to the default matcher.
 */
package com.uc.base.push.business.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.core.impl.DefaultNotificationBuilder;
import com.uc.base.push.business.core.notification.style.HeadsUpNotification;
import com.uc.base.push.business.core.notification.style.HeadsUpNotificationManager;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.delegate.IBitmapDelegate;
import com.uc.base.push.business.delegate.INotificationBuilder;
import com.uc.base.push.business.delegate.INotificationDelegate;
import com.uc.base.push.business.delegate.IStatDelegate;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.DefaultIconLoader;
import com.uc.base.push.business.utils.PhoneTypeUtil;
import com.uc.base.push.business.utils.PushMiscUtils;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.base.push.business.utils.SystemUtil;
import com.uc.common.util.lang.AssertUtil;
import com.uc.common.util.lang.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> DefaultNotificationStrategy is a default implementation which displays a PushMsg as a notification
 * and, when allowed, as a heads-up window.
 *
 * <p>The notification style is chosen by an INotificationStyleMatcher passed to
 * {@link Builder#setNotificationMatcher(INotificationStyleMatcher)}; the default matcher is used when it returns null.
 *
 * @see INotificationStyleMatcher
 * */
public class DefaultNotificationStrategy extends AbstractNotificationStrategy {
    /**
     * Supplies the click and delete PendingIntents and, optionally, a custom INotificationBuilder;
     * Builder.build refuses to create a strategy without it.
     */
    private INotificationDelegate mNotificationDelegate;
    /**
     * When created through Builder this is a NotificationStyleMatcherProxy, so a null from a
     * custom matcher still falls back to the default style ids.
     */
    private INotificationStyleMatcher mNotificationMatcher;
    /**
     * Scales large icons down to the platform large-icon size; Builder defaults it to
     * DefaultIconLoader.
     */
    private IBitmapDelegate mBitmapDelegate;
    private static final String TAG = "ups-push_show";

    public DefaultNotificationStrategy(INotificationDelegate notificationDelegate,
                                       INotificationStyleMatcher matcher,
                                       IBitmapDelegate bitmapDelegate,
                                       IStatDelegate aPushStatDelegate) {
        super(aPushStatDelegate);
        mNotificationDelegate = notificationDelegate;
        mNotificationMatcher = matcher;
        mBitmapDelegate = bitmapDelegate;
    }

    /**
     * Returns false when no style matches or the built Notification is null, otherwise true. The
     * order of the first steps matters: the vibrate flag must be stored before the builder is
     * created, and NotificationTextViewAttrs is initialised before any style is applied, so
     * getInstance is non-null by then.
     */
    @Override
    protected boolean doNotify(Context aContext, PushMsg aPushMsg) {
        //首先check是否允许震动
        checkAllowVibrate(aContext);

        //see if should show headsup
        boolean allowHeadsUp = allowShowHeadsUp(aContext, aPushMsg.isForceShow());

        // createNotificationBuilder reads data.mAllowVibrate, a Boolean that checkAllowVibrate has
        // just set; reading it before that call could unbox a null.
        INotificationBuilder nb = createNotificationBuilder(aContext, aPushMsg, allowHeadsUp);
        NotificationData data = getNotificationData();
        // Only the first call in the process builds the singleton; later contexts are ignored.
        NotificationTextViewAttrs.init(aContext);
        // With the proxy, null here means the message's "style" value matched none of the default
        // ids, so nothing is shown.
        INotificationStyle style = mNotificationMatcher.createStyle(aContext, aPushMsg);
        boolean defaultStyleHandled = false;
        if (style != null) {
            defaultStyleHandled = true;
            style.applyNotification(aContext, data, nb);
        } else {
            return false;
        }
        if (nb != null) {
            // The channel id is set before build because NotificationManager.notify asserts on
            // Android 8.0+ that the notification's channel id equals the channel type's id.
            nb.setChannelId(PushChannelType.getChannelType().getId());
            Notification notification = nb.build();
            if (null == notification) {
                PushLog.i(TAG, "msg is showing now, notification is null");
                return false;
            }
            // The same id is used for the system notification and the heads-up window.
            int notificationId = aPushMsg.getNotificationID(aContext);
            // Failures while shielding or posting are only printed; logging, the heads-up step and
            // the callbacks still run afterwards.
            try {
                notification = PushMiscUtils.shieldSystemHeadsUpNotification(notification);
                NotificationManager.notify(notificationId, notification, PushChannelType.getChannelType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            PushLog.i(TAG, "msg is showing now, msgid: " + aPushMsg.getLocalCompactMsgId());
            // The heads-up window needs all of these: it is not deferred by
            // shouldShowHeadsupLater, allowShowXFW passes, the style agrees by returning true, the
            // built window is non-null, and the screen is in portrait.
            if (!PushUtils.shouldShowHeadsupLater(aContext) && allowShowXFW(aContext,allowHeadsUp)) {
                HeadsUpNotification.Builder builder = createHeadupNotificationBuilder(aContext, aPushMsg);
                if (style.applyHeadUpNotification(aContext, getNotificationData(), notification, builder)) {
                    HeadsUpNotification headsUpNotification = builder.build();
                    if (headsUpNotification != null && SystemUtil.getScreenOrientation()== Configuration.ORIENTATION_PORTRAIT) {
                        HeadsUpNotificationManager headsUpNotificationManager = new HeadsUpNotificationManager();
                        headsUpNotificationManager.notify(notificationId, headsUpNotification);
                    }
                }
            }
            
            // Callbacks run once the notification has been handed to NotificationManager, whether
            // or not a heads-up window appeared.
            if (mCallbacks != null) {
                for (INotificationCallback callback : mCallbacks) {
                    callback.onShow(aContext, aPushMsg);
                }
            }
        }
        // Always true here, because a null style has already returned false.
        return defaultStyleHandled;
    }

    /**
     * Decides whether the in-app floating window may appear. It needs allowHeadsUp. Below Android
     * 7.0 that alone is enough. On 7.0+ it also needs the system floating-window switch in
     * PushSettingModel and PhoneTypeUtil's system-version check. Example: API 23 with allowHeadsUp
     * gives true; API 28 with the switch off gives false.
     */
    private boolean allowShowXFW(Context aContext, boolean allowHeadsUp) {
        if (!allowHeadsUp) {
            return false;
        }
        PushSettingModel settingModel = PushSettingModel.getInstance();
        boolean switchStatus = settingModel.getShowSystemFWSwitch();
        // Android 7.0 及以上仅在开关打开且为MIUI V5及以上时展示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(switchStatus && PhoneTypeUtil.isMIUISystemV5OrAbove()) {
                return true;
            }
            return false;
        }
        return true;
    }

    //是否允许 展示headsup
    private boolean allowShowHeadsUp(Context aContext, boolean forceShow) {
        // Checks run in order: API 26+ always allows, then a forced message, then a disabled
        // background-only switch. Only if all three fail does the result depend on the app not
        // being in the foreground. Example: API 24, not forced, switch on, app in foreground gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        if(forceShow) {
            return true;
        }
        boolean switchStatus = PushSettingModel.getInstance().getShowHeadsUpInBackgroundSwitch();
        if (!switchStatus) {
            return true;
        }
        return !SystemUtil.isAppInForeGround(aContext);
    }

    protected INotificationBuilder createNotificationBuilder(Context aContext, PushMsg aPushMsg, boolean allowHeadsUp) {
        NotificationData data = getNotificationData();
        // The same extras go to both intent creators: carrier type, whether the default icon is
        // used, the message as JSON, and business type and channel.
        Bundle bundle = new Bundle();
        bundle.putInt("push_carrier", PushBizConstDef.PUSH_CARRIER_NOTIFICATION); //设置消息类型
        // Receivers must read these keys exactly as spelled; the heads-up bundle uses a different
        // key for its icon flag.
        bundle.putBoolean("use_defaut_icon", data.mIconBitmap == null);
        bundle.putString("push_content", PushMsgParserForDefault.convertPushMsgToJson(aPushMsg)); //控制push的自定义行为
        bundle.putString("bus", aPushMsg.mBusinessType);
        bundle.putString("channel", aPushMsg.mPushChannel);
        PendingIntent contentIntent = mNotificationDelegate.createClickIntent(aContext, aPushMsg, bundle);
        PendingIntent deleteIntent = mNotificationDelegate.createDeleteIntent(aContext, aPushMsg, bundle);
        // Only the delete intent gets a default from PushUtils; a null click intent is passed to
        // the builder as is.
        if (deleteIntent == null) {
            deleteIntent = PushUtils.createDeleteIntent(aContext, aPushMsg);
        }

        INotificationBuilder nb = mNotificationDelegate.createNotificationBuilder(aContext);
        if (null == nb) {
            nb = new DefaultNotificationBuilder(aContext);
        }

        // Each field is converted from HTML; missing or empty ones are skipped, so the builder
        // keeps whatever it already has.
        String tickText = aPushMsg.mNotificationData.get("ticker");
        String titleText = aPushMsg.mNotificationData.get("title");
        String contentText = aPushMsg.mNotificationData.get("text");
        CharSequence ticker = PushUtils.fromHtml(tickText);
        CharSequence title = PushUtils.fromHtml(titleText);
        CharSequence text = PushUtils.fromHtml(contentText);
        if (!TextUtils.isEmpty(ticker)) {
            nb.setTicker(ticker);
        }
        if (!TextUtils.isEmpty(title)) {
            nb.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            nb.setContentText(text);
        }
        nb.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(contentIntent).setDeleteIntent(deleteIntent);

        // Priority follows heads-up eligibility: MAX when allowed, DEFAULT otherwise.
        if (allowHeadsUp) {
            nb.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        // Sound, vibrate and light defaults are applied only when vibration is not throttled;
        // otherwise no defaults are set at all.
        if (data.mAllowVibrate) {
            nb.setDefaults(getNotificationDefaults(aPushMsg));
        }

        Bitmap largeIcon = data.mIconBitmap;
        if (null != largeIcon) {
            //有大图标
            int maxLargeIconSize = (int) PushUtils.getLargeIconSize(aContext)[0];
            if (largeIcon.getWidth() > maxLargeIconSize) {
                largeIcon = mBitmapDelegate.createScaledBitmap(largeIcon, maxLargeIconSize, maxLargeIconSize, true);
            }
            nb.setLargeIcon(largeIcon);
        }
        // Side effect on the message: it is marked as using the default icon when no large icon
        // exists.
        aPushMsg.mIsDefaultIcon = largeIcon == null;
        return nb;
    }

    /**
     * Mirrors createNotificationBuilder for the heads-up window, with no ticker. When no custom
     * click intent is given, the click falls back to the default delete intent, so tapping acts as
     * a dismissal; the delete intent itself may stay null. The builder is marked non-sticky and
     * carries the notification id as its code.
     */
    protected HeadsUpNotification.Builder createHeadupNotificationBuilder(Context aContext, PushMsg aPushMsg) {
        HeadsUpNotification.Builder builder = new HeadsUpNotification.Builder(aContext);

        int notyId = aPushMsg.getNotificationID(aContext);
        NotificationData data = getNotificationData();

        Bitmap largeIcon = data.mIconBitmap;
        Bitmap smallIcon = data.mSmallIconBitmap;

        Bundle bundle = new Bundle();
        bundle.putInt("push_carrier", PushBizConstDef.PUSH_CARRIER_HEADSUP); //设置消息类型
        bundle.putBoolean("push_use_defaut_icon", largeIcon == null);
        bundle.putString("push_content", PushMsgParserForDefault.convertPushMsgToJson(aPushMsg)); //控制push的自定义行为
        PendingIntent contentIntent = mNotificationDelegate.createClickIntent(aContext, aPushMsg, bundle);
        PendingIntent deleteIntent = mNotificationDelegate.createDeleteIntent(aContext, aPushMsg, bundle);

        if (contentIntent == null) {  //如果自定义点击行为没有设置
            contentIntent = PushUtils.createDeleteIntent(aContext, aPushMsg);//默认点击行为同关闭行为
        }

        String titleText = aPushMsg.mNotificationData.get("title");
        String contentText = aPushMsg.mNotificationData.get("text");
        CharSequence title = PushUtils.fromHtml(titleText);
        CharSequence text = PushUtils.fromHtml(contentText);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setContent(text);
        }
        if (largeIcon != null) {
            builder.setIcon(largeIcon);
        }
        if (smallIcon != null) {
            builder.setSmallIcon(smallIcon);
        }
        builder.setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setSticky(false).setPushMsg(aPushMsg).setCode(notyId);
        return builder;
    }

    /**
     * "sound" and "vibrate" fall back to 1 (on) and "light" falls back to 0 (off); only the value
     * 1 enables a flag. Example: sound "0", vibrate missing, light "1" gives DEFAULT_VIBRATE |
     * DEFAULT_LIGHTS.
     */
    private int getNotificationDefaults(PushMsg aPushMsg) {
        int defaultFlag = 0;
        String soundTag = aPushMsg.mNotificationData.get("sound");
        boolean defaultSound = NumberUtil.toInt(soundTag, 1) == 1;
        String vibrateTag = aPushMsg.mNotificationData.get("vibrate");
        boolean defaultVibrate = NumberUtil.toInt(vibrateTag, 1) == 1;
        String lightTag = aPushMsg.mNotificationData.get("light");
        boolean defaultLight = NumberUtil.toInt(lightTag, 0) == 1;
        if (defaultSound)
            defaultFlag |= Notification.DEFAULT_SOUND;
        if (defaultVibrate)
            defaultFlag |= Notification.DEFAULT_VIBRATE;
        if (defaultLight)
            defaultFlag |= Notification.DEFAULT_LIGHTS;
        return defaultFlag;
    }

    /**
     * Writes into the shared NotificationData, which createNotificationBuilder reads when choosing
     * defaults.
     */
    private void checkAllowVibrate(Context aContext) {
        NotificationData data = getNotificationData();
        data.mAllowVibrate = !shouldCloseVibrate(aContext);
    }

    //检查是否要关闭震动
    protected boolean shouldCloseVibrate(Context aContext) {
        // Vibration is suppressed when the last notification was shown within the vibrate
        // interval, which is in minutes and multiplied by 60000 to get ms. Math.abs makes a
        // last-show time in the future count by its distance too. Example: interval 5 gives 300000
        // ms, and a last show 2 minutes ago (120000 ms) mutes. An interval of 0 never mutes.
        long lastShowTime = PushSettingModel.getLastShowTime(aContext);
        long now = System.currentTimeMillis();
        PushSettingModel pushSettingModel = PushSettingModel.getInstance();
        long vibrateInterval = pushSettingModel.getVibrateInterval(aContext);  // unit is minute
        long muteInterval = Math.abs(lastShowTime - now);
        return muteInterval < vibrateInterval * 60000L;
    }

    /**
     * build asserts that the notification and stat delegates are set, defaults the bitmap
     * delegate, wraps the matcher in a proxy, then registers callbacks in the order they were
     * added.
     */
    public static class Builder {

        private INotificationDelegate mNotificationDelegate;
        private INotificationStyleMatcher mNotificationMatcher;
        private List<INotificationCallback> mCallbacks;
        private IBitmapDelegate mBitmapDelegate;
        private IStatDelegate mStatDelegate;

        public Builder setNotificationDelegate(INotificationDelegate INotificationDelegate) {
            mNotificationDelegate = INotificationDelegate;
            return this;
        }

        public Builder setNotificationMatcher(INotificationStyleMatcher matcher) {
            mNotificationMatcher = matcher;
            return this;
        }

        public Builder addNotificationCallback(INotificationCallback callback) {
            // The list is created on the first add; the same callback added twice is registered
            // twice.
            if (mCallbacks == null) {
                mCallbacks = new ArrayList<INotificationCallback>();
            }
            mCallbacks.add(callback);
            return this;
        }

        public Builder setBitmapDelegate(IBitmapDelegate delegate) {
            mBitmapDelegate = delegate;
            return this;
        }

        public Builder setStatDelegate(IStatDelegate delegate) {
            mStatDelegate = delegate;
            return this;
        }

        public DefaultNotificationStrategy build() {
            AssertUtil.mustOk(mNotificationDelegate != null, "Notification Delegate must not null");
            AssertUtil.mustOk(mStatDelegate != null, "aPushStat Delegate must not null");
            if (mBitmapDelegate == null) {
                mBitmapDelegate = new DefaultIconLoader();
            }
            // A null matcher is allowed; the proxy then always uses the default matcher.
            NotificationStyleMatcherProxy proxy = new NotificationStyleMatcherProxy(mNotificationMatcher);
            DefaultNotificationStrategy strategy = new DefaultNotificationStrategy(
                    mNotificationDelegate, proxy, mBitmapDelegate, mStatDelegate);
            if (mCallbacks != null) {
                for (INotificationCallback callback : mCallbacks) {
                    strategy.addNotificationCallback(callback);
                }
            }
            return strategy;
        }
    }
}
