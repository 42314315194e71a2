/*
 * Turns push message events into flat string maps and hands each map, with the "push" category and
 * an action name, to the stat delegate given at construction. Show, delete, click and receive
 * reports start from createCommonValues, which copies PushMsg fields, notification entries and
 * server info, and then add keys specific to the event. Silent, ignore, trigger, bad-message and
 * image reports build smaller maps from scratch. getAppState and isRealTime supply the app state
 * and realtime flag that several reports share.
 */
package com.uc.base.push.business.adapter;

import android.content.Context;

import com.uc.base.push.business.delegate.IStatDelegate;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.SystemUtil;
import com.uc.common.util.lang.NumberUtil;
import com.uc.common.util.net.NetworkUtil;
import com.uc.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import static com.uc.base.push.business.core.StatKeyDef.*;

/**
 * 推送统计上报
 */
public class PushStat {
    private static final String TAG = "ups-push_show";

    private IStatDelegate mStatDelegate;

    public PushStat(IStatDelegate statDelegate) {
        mStatDelegate =statDelegate;
    }

    /**
     * Maps the running-state byte to "bg", "fg" or "unactive"; any other value leaves the empty
     * string, which is both logged and returned.
     */
    public static String getAppState(Context ctx) {
        byte appState = SystemUtil.getRunningState(ctx);
        String appStateInfo = "";
        // 运行状态：0 未启动，1 前台，2 后台
        switch (appState) {
            case SystemUtil.APP_STATE_BG:
                appStateInfo = "bg";
                break;
            case SystemUtil.APP_STATE_FG:
                appStateInfo = "fg";
                break;
            case SystemUtil.APP_STATE_UNACTIVE:
                appStateInfo = "unactive";
                break;
        }
        PushLog.d(TAG,"main process state:" + appStateInfo);
        return appStateInfo;
    }

    /**
     * msg and its mNotificationData must be non-null or this throws NullPointerException. Entries
     * wrapped in String.valueOf become the text "null" when missing, while direct gets store a
     * real null, which HashMap accepts.
     */
    public static HashMap<String,String> createCommonValues(PushMsg msg) {
        HashMap<String,String> values = new HashMap<String, String>();
        values.put(KEY_BUS, msg.mBusinessType);
        values.put(KEY_CMD, msg.mCmd);
        values.put(KEY_BUSINESS_NAME, msg.mBusinessName);
        values.put(KEY_NET_STAT, String.valueOf(NetworkUtil.getNetworkClass()));
        values.put(KEY_TITLE, msg.mNotificationData.get("title"));
        values.put(KEY_MSG_ID, msg.getLocalCompactMsgId());
        values.put(KEY_PUSH_MSG_ID, msg.mPushMsgId);
        values.put(KEY_PUSH_ITEM_ID, msg.mItemId);
        values.put(KEY_CHANNEL, msg.mPushChannel);
        values.put(KEY_STYLE, String.valueOf(msg.mNotificationData.get("style")));
        values.put(KEY_SHOW_TIME, String.valueOf(msg.mNotificationData.get("show_time")));
        values.put(KEY_SHOW_DELAY, String.valueOf(msg.mNotificationData.get("show_delay")));
        values.put(KEY_SHOW_END_TIME, String.valueOf(msg.mNotificationData.get("show_end_time")));
        values.put(KEY_RECEIVE_TIME, String.valueOf(msg.mRecvTime));
        values.put(KEY_FORCE_SHOW, String.valueOf(msg.mNotificationData.get("forceShow")));
        values.put(KEY_TEST_SHOW, String.valueOf(msg.mNotificationData.get("test")));
        values.put(KEY_SHOW_OCCASION, String.valueOf(msg.mNotificationData.get("show_occasion")));
        values.put(KEY_OPEN_WITH, String.valueOf(msg.mNotificationData.get("openWith")));
        // Holds "1" when StringUtil.isEmpty reports the text entry empty, and "0" otherwise.
        values.put(KEY_TEXT_IS_NULL, StringUtil.isEmpty(msg.mNotificationData.get("text"))?"1":"0");
        values.put(KEY_IS_LOGSERVER, msg.mNotificationData.get("islogserver"));
        values.put(KEY_NOTIFICATION_SCORE, msg.mNotificationData.get("score"));
        values.put(KEY_NOTIFICATION_PUSH_TYPE, msg.mNotificationData.get("type"));
        values.put(KEY_NOTIFICATION_TYPE_SHOW_QUOTA, msg.mNotificationData.get("quota"));
        values.put(KEY_PUSH_SHOW_EVENT,String.valueOf(msg.mShowEvent));
        values.put(KEY_PUSH_SHOW_REDISPLAY, msg.mWillRedisplay ? "1" : "0");

        // Each server info entry is copied under the prefix plus its own key, e.g. key "ab" with
        // value "x" becomes "_info_ab" = "x"; a null or empty map adds nothing.
        Map<String, String> serverInfo = msg.mServerInfo;
        if (serverInfo!= null && !serverInfo.isEmpty()){
            for (Map.Entry<String, String> entry : serverInfo.entrySet()) {
                values.put(SERVER_INFO_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        return values;
    }

    /**
     * Computes the realtime flag with the same isRealTime rule used by the click and ignore
     * reports.
     */
    public void statSystemShow(Context context, PushMsg msg) {
        doStatSystemShow(context,msg,isRealTime(msg));
    }
    /**
     * 统计系统通知
     * @param isRealTime 是否是realtime消息
     */
    private void doStatSystemShow(Context context, PushMsg msg, boolean isRealTime) {
        HashMap<String,String> values = createCommonValues(msg);
        values.put(KEY_ACTION, "sys_show");
        values.put(KEY_IS_REALTIME, isRealTime ? "1" : "0");
        values.put(KEY_APP_STAT, getAppState(context));
        values.put(KEY_PUSH_SHOW_PRIORITY, String.valueOf(msg.mPriority));
        values.put(KEY_ICON_STATE, String.valueOf(msg.mIsDefaultIcon));
        // Each stored category score adds a prefixed key, e.g. category "news" with score 3 adds
        // "psh_as_news" = "3"; a null or empty map adds nothing.
        HashMap<String, Object> categoryMap = PushSettingModel.getHashMap(context,
                "push_from_type_score");
        if (categoryMap!=null&&categoryMap.size()>0) {
            for (Map.Entry<String, Object> entry : categoryMap.entrySet()) {
                values.put(KEY_PUSH_FORMTYPE_ALL_SCORE + entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_PUSH_SHOW, values);
    }

    /**
     * True only when cmd is "ntf" and the notification's realtime entry converts to 1; any other
     * cmd or realtime value gives false.
     */
    public boolean isRealTime( PushMsg msg) {
        return "ntf".equals(msg.mCmd)
            && NumberUtil.toInt(msg.mNotificationData.get("realtime"), 0) == 1;
    }

    public void statDelPush(Context context, PushMsg msg) {
        // Sends the common values alone under the delete action, with no extra keys.
        HashMap<String,String> values = createCommonValues(msg);
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_DEL_PUSH, values);
    }

    public void statClickPush(Context context, PushMsg msg, boolean iconState, int pushCar) {
        doStatClickPush(msg,iconState,isRealTime(msg),context,pushCar);
    }

    /**
     * 统计用户点击(点开来源为状态栏)
     */
    public void doStatClickPush(PushMsg msg,boolean iconState,boolean isRealTime,Context ctx, int pushCar) {
        // 统计行为
        HashMap<String,String> values = createCommonValues(msg);
        // A non-blank show_time marks the click as a later click (slc), otherwise as an immediate
        // click (snc); exactly one of the two keys is set.
        if (StringUtil.isNotEmptyWithTrim(msg.mNotificationData.get("show_time"))) {
            values.put(KEY_MSG_LATER_CLICK, "1");
        }else{
            values.put(KEY_MSG_NOW_CLICK, "1");
        }
        values.put(KEY_CALL_APP, "quick");
        values.put(KEY_ICON_STATE, iconState ? "1" : "0");
        values.put(KEY_IS_REALTIME, isRealTime ? "1" : "0");
        // The carrier number is stored as its decimal text, e.g. 2 becomes "2".
        values.put(KEY_PUSH_CARRIER, String.valueOf(pushCar));

        mStatDelegate.stat(EV_CT_PUSH, EV_AC_CLICK_PUSH, values);
    }

    /**
     * 统计静默消息
     */
    public void statSilentPushMsg(Context context, PushMsg msg) {
        // Reports only app state, network class, business type, mMsgId and push message id; unlike
        // the other reports it uses mMsgId rather than getLocalCompactMsgId.
        HashMap<String, String> values = new HashMap<String, String>();
        values.put(KEY_APP_STAT, getAppState(context));
        values.put(KEY_NET_STAT, String.valueOf(NetworkUtil.getNetworkClass()));
        values.put(KEY_BUS, msg.mBusinessType);
        values.put(KEY_MSG_ID, msg.mMsgId);
        values.put(KEY_PUSH_MSG_ID, msg.mPushMsgId);
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_SILENT_STAT, values);
    }

    public void statReceiveMessage(final Context context, final PushMsg msg, final boolean isDuplicate) {
        // 缺少消息id或接入通道的消息不统计
        if (msg!=null){
            if (StringUtil.isEmpty(msg.getLocalCompactMsgId())
                    ||StringUtil.isEmpty(msg.mPushChannel)){
                return;
            }
            statReceiveMessage(context, false, msg, isDuplicate, NetworkUtil.getNetworkClass());
        }
    }

    /**
     * 接收到正常格式的push消息
     */
    private void statReceiveMessage(final Context context, boolean testIncrMsgId, final PushMsg msg,
                                   final boolean isDuplicate, int networkType) {
        HashMap<String, String> values = createCommonValues(msg);
        values.put(KEY_APP_STAT, getAppState(context));
        values.put(KEY_DUPLICATE, isDuplicate ? "1" : "0");
        // The flag is inverted: testIncrMsgId true gives "0", false gives "1", so reports from the
        // public overload always carry "1".
        values.put(KEY_IS_REALTIME, testIncrMsgId ? "0" : "1");// 如果是获取msgid设为0，正常消息设为1
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_RECEIVE_MSG, values);
    }

    /**
     * 统计不显示消息原因
     */
    public void statIgnoreMessage(PushMsg msg, final String reason) {
        // Logs the reason first, then reports ids, channel, reason, realtime flag, type and quota,
        // without the common values or app state.
        PushLog.i(TAG, "ignore message, reasion=" + reason);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put(KEY_MSG_ID, msg.getLocalCompactMsgId());
        values.put(KEY_PUSH_MSG_ID, msg.mPushMsgId);
        values.put(KEY_PUSH_ITEM_ID, msg.mItemId);
        values.put(KEY_CHANNEL, msg.mPushChannel);
        values.put(KEY_IGNORE_REASION, reason);
        values.put(KEY_IS_REALTIME, isRealTime(msg) ? "1" : "0");
        values.put(KEY_NOTIFICATION_PUSH_TYPE, msg.mNotificationData.get("type"));
        values.put(KEY_NOTIFICATION_TYPE_SHOW_QUOTA, msg.mNotificationData.get("quota"));

        mStatDelegate.stat(EV_CT_PUSH, EV_AC_IGNORE_PUSH, values);
    }

    /**
     * 统计触发事件
     * @param msgTiggerCnt 触发事件
     */
    public void statTiggerEvent(int msgTiggerCnt) {
        HashMap<String, String> values = new HashMap<String, String>();
        // The realtime flag is fixed at "1", and the count goes under psh_evt, the same key
        // createCommonValues fills from mShowEvent.
        values.put(KEY_IS_REALTIME, "1");
        values.put(KEY_PUSH_SHOW_EVENT, String.valueOf(msgTiggerCnt));
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_TIGGER_PUSH, values);
    }

    /**
     * 统计接受到的非法消息，较正常格式的msg，缺失了较多的上下文信息
     */
    public void statReceiveBase(String channel, String bus, String msg_id, String push_msg_id, String item_id) {
        // Used for messages that could not be parsed into a PushMsg, so only the passed
        // identifiers are reported; null arguments are stored as null.
        HashMap<String, String> values = new HashMap<String, String>();
        values.put(KEY_MSG_ID, msg_id);
        values.put(KEY_PUSH_MSG_ID, push_msg_id);
        values.put(KEY_PUSH_ITEM_ID, item_id);
        values.put(KEY_CHANNEL, channel);
        values.put(KEY_BUS, bus);
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_RECEIVE_BAD, values);
    }

    public void statImageLoader(String state, String imageUrl, String reasion) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put(KEY_IMAGE_LOADER_STATE, state);
        // URL and reason are added only when the state equals the failure code "0"; success or any
        // other state sends the state key alone.
        if (VALUE_IMAGE_LOADER_FAILED.equals(state)) {
            values.put(KEY_IMAGE_LOADER_FAILED_URL, imageUrl);
            values.put(KEY_IMAGE_LOADER_FAILED_REASION, reasion);
        }
        mStatDelegate.stat(EV_CT_PUSH, EV_AC_PUSH_IMAGE, values);
    }


}
