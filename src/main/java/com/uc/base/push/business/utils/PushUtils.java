/*
 * Static helpers for showing push notifications. They parse the server push time and turn HTML
 * text into styled text. They decide whether a heads-up should wait and whether large icons may be
 * downloaded on the current network. They also build the delete PendingIntent that routes a
 * dismissed message back to UpsBizService, append a uc_msg parameter to notification URLs, and
 * gate display on a one-minute interval and the system notification switches. The class holds no
 * state of its own; settings come from PushSettingModel.
 */
package com.uc.base.push.business.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import com.uc.base.push.business.UpsBizSdk;
import com.uc.base.push.business.UpsBizService;
import com.uc.base.push.business.core.notification.NotificationManager;
import com.uc.base.push.business.core.notification.PushChannelType;
import com.uc.base.push.business.core.parser.PushMsgParserForDefault;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.common.util.net.NetworkUtil;
import com.uc.common.util.net.URLUtil;
import com.uc.common.util.text.StringUtil;
import com.uc.processmodel.ProcessMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushUtils {

    /**
     * 获取推送服务端生成推送的时间
     * @param datetime  推送消息中的“时间”字段,格式如：2016-05-25 14:30:00
     * @return 毫秒时间戳，解析失败返回-1
     */
    public static long getPushTime(String datetime){
        // Null or empty input and unparseable text both end at -1. The text is read in the
        // device's default time zone by a formatter built fresh on each call.
        if(StringUtil.isNotEmpty(datetime)) {
            //pushTime
            SimpleDateFormat pushTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date pushTimeDate = null;
            try {
                pushTimeDate = pushTimeFormat.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (pushTimeDate != null) {
                return pushTimeDate.getTime();
            }
        }
        return -1;
    }

    public static CharSequence fromHtml(String source) {
        // Null or empty source yields null rather than an empty Spanned, so callers must handle
        // null.
        return StringUtil.isNotEmpty(source) ? Html.fromHtml(source) : null;
    }

	/**
	 * 屏幕未亮或处于锁屏状态时延迟出head-up
	 * @param context
	 * @return
	 */
	public static boolean shouldShowHeadsupLater(Context context){
        return !SystemUtil.isScreenOn(context) || SystemUtil.isKeyguardRestrictedInputMode(context);
	}

    public static boolean needDownLoadIcon(PushMsg pushMsg){
        // Any one of the three image keys being non-empty is enough; mNotificationData must be
        // non-null.
        return StringUtil.isNotEmpty(pushMsg.mNotificationData.get("icon"))
                ||  StringUtil.isNotEmpty(pushMsg.mNotificationData.get("icon2"))
                || StringUtil.isNotEmpty(pushMsg.mNotificationData.get("poster"));
    }

    /**
     * 配置access point，控制下载或加载大图标是否打开
     * @param context
     */
    public static boolean isDownloadingLargeIconEnabled(Context context) {
        String apnConfig = PushSettingModel.getInstance().getLargeIconDownloadingAccessPoint(context);
        if (StringUtil.isEmptyWithTrim(apnConfig)) {
            return false;
        }
        // The two lists are compared by position, not by value: the setting's index in network is
        // checked against the index of the device's network class in networkLevel. Example:
        // setting "3g" gives 5. A device class of 6 sits at index 6, and 6 >= 5 enables download.
        // An unknown setting or an unlisted class gives -1 and disables it.
        List<String> network = Arrays.asList("-1", "unknown", "2g", "2.5g", "2.75g", "3g", "4g", "wifi");
        List<Integer> networkLevel = Arrays.asList(-1, 0,1,2,3,4,6,5);
        int configNetworkLevel = network.indexOf(apnConfig.toLowerCase(Locale.ENGLISH));
        int deviceNetworkLevel = networkLevel.indexOf(NetworkUtil.getNetworkClass());
        return configNetworkLevel != -1 && deviceNetworkLevel != -1 && deviceNetworkLevel >= configNetworkLevel;
    }

    public static PendingIntent createDeleteIntent(Context context, PushMsg pushMsg){
        String pushContent = PushMsgParserForDefault.convertPushMsgToJson(pushMsg);
        Intent intent = new Intent();
        intent.setAction("com.uc.intent.action.app.delete");
        intent.setPackage(context.getPackageName());
        // The category-aware message replaces the default one only when UpsBizSdk holds a positive
        // business category.
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(PushBizConstDef.MsgId.PUSH_MSG_DEL, null, null);
        if (UpsBizSdk.sProcessBussinessCategory > 0) {
            message = ProcessMessage.obtainBusinessMessage(UpsBizSdk.sProcessBussinessCategory, PushBizConstDef.MsgId.PUSH_MSG_DEL, null, null);
        }
        message.getContent().putString("push_content", pushContent);
        message.putServiceFilter(UpsBizService.class);
        intent.putExtra("buildin_key_pmessage", message.toBundle());
        // The notification ID as request code keeps one PendingIntent per notification.
        // FLAG_UPDATE_CURRENT refreshes its extras when that ID is reused, so the bundle carries
        // the newest message JSON.
        return PendingIntent.getBroadcast(context, pushMsg.getDefaultNotificationID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static float[] getLargeIconSize(Context context) {
        // densityDpi / 4 is integer division done before widening to float, so 480 dpi gives 120.0
        // and 213 dpi gives 53.0.
        float iconSize = context.getResources().getDisplayMetrics().densityDpi / 4;
        return new float[]{iconSize, iconSize};
    }

    /**
     * @param context
     * @param pushMsg
     * @return 附加了uc_msg参数的url
     */
    public static String getUrlWithExtraParameter(Context context, PushMsg pushMsg) {
        String urlStr = pushMsg.mNotificationData.get("url");
        // Only "ntf" messages with a message ID and a network URL are rewritten; anything else
        // gets the url value back unchanged, possibly null.
        if ("ntf".equals(pushMsg.mCmd) && StringUtil.isNotEmpty(pushMsg.mPushMsgId) && URLUtil.isNetworkUrl(urlStr)) {
            boolean isOverLimit = PushSettingModel.getInstance().isOverShowMessageLimit(context);
            boolean containsQuestion = urlStr.contains("?");
            //兼容浏览器多参数处理情况
            StringBuilder url = new StringBuilder(urlStr).append(containsQuestion ? "&" : "?");
            url.append("uc_msg").append("=")
                    .append(pushMsg.mPushChannel).append("'")
                    .append(pushMsg.mPushMsgId).append("'").append(isOverLimit ? "1" : "0");
            return url.toString();
        }
        return urlStr;
    }

    public static boolean checkShowInterval(Context context) {
        long lastShowTime = PushSettingModel.getLastShowTime(context);
        // -1 means no show time was recorded. Otherwise now and the last show must be at least
        // 60000 ms apart, and abs() also accepts a clock set back by that much.
        return lastShowTime == -1 || Math.abs(System.currentTimeMillis() - lastShowTime) >= 60000;
    }

    public static boolean isSystemPushEnable(Context context) {
        boolean areNfEnable = NotificationManager.areNotificationsEnabled();
        // From Android O the push channel must also be enabled, not just the app-level switch.
        if (areNfEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            areNfEnable = NotificationManager.isNotificationChannelEnabled(PushChannelType.getChannelType().getId());
        }
        return areNfEnable;
    }
}
