/*
 * Keeps push-notification bookkeeping and tunable settings for the push module in two stores. The
 * instance methods from ISetting, reached through the singleton, keep intervals, limits, hour
 * periods, switches and A/B values in an in-memory Bundle and fall back to built-in defaults. The
 * static methods write message history and counters to one shared-preference file reached through
 * getSp. Message ids are stored as "|"-joined strings that drop their oldest entry when full,
 * message states as "state,itemId" pairs, and the notification-to-message map and from-type quotas
 * as JSON arrays of objects. Daily counters reset lazily: checkNewDay and checkNewDayForQuota
 * compare today's date with a stored date whenever a counter is read or bumped.
 */
package com.uc.base.push.business.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.delegate.ISetting;
import com.uc.base.push.business.delegate.ISharedPreference;
import com.uc.base.push.business.utils.SharePreferenceUtil;
import com.uc.common.util.lang.NumberUtil;
import com.uc.processmodel.utils.Logger;
import com.uc.common.util.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state lives only in mSettings and is not written through getSp, so values set here last
 * only as long as the singleton does; the static methods work on persisted preferences instead.
 */
public class PushSettingModel implements ISetting
{
    private static final String FILE_PUSH_SETTING = "6DE0D1F22C3E79FE2BC59D0C73440091";
    /**
     * Keys from here to KEY_WILL_OPEN_MSGIDS_MAPS name either a Bundle entry in mSettings or an
     * entry in the preference file; the methods that use each key decide which store it goes to.
     */
    public static final String KEY_AFTERNOON_HOUR_PERIOD = "push_afternoon_hour_period";
    public static final String KEY_AFTERNOON_SHOW_COUNT = "push_afternoon_show_count";
    public static final String KEY_CHECK_RETRY_INTERVAL = "check_retry_interval";
    public static final String KEY_DOWNLOAD_NOTIFICATION_ICON_ACCESS_POINT = "notif_icon_net";
    public static final String KEY_IGNORE_MSGIDS = "ingore_msgs";
    public static final String KEY_LAST_ARRIVE_NOTIFICATION_COUNT = "last_arrive_count";
    public static final String KEY_LAST_CHECK_QUOTA_DATE = "last_show_quota_date";
    public static final String KEY_LAST_RETRY_TIME = "last_retry_time";
    public static final String KEY_LAST_SHOW_NOTIFICATION_COUNT = "last_show_count";
    public static final String KEY_LAST_SHOW_NOTIFICATION_DATE = "last_show_date";
    public static final String KEY_LAST_SHOW_TIME = "last_show_time";
    public static final String KEY_LAST_TIGGER_EVENT_STAT_TIME = "last_tigger_event_stat_time";
    public static final String KEY_MORNING_HOUR_PERIOD = "push_morning_hour_period";
    public static final String KEY_MORNING_SHOW_COUNT = "push_morning_show_count";
    public static final String KEY_PAST_MSGIDS = "past_msgs";
    public static final String KEY_POLL_MSG_INTERVAL = "poll_msg_interval";
    /**
     * Holds a JSON array whose first object maps each from-type to its daily quota, read back with
     * getHashMap.
     */
    public static final String KEY_PUSH_FROM_TYPE_QUOTA = "push_from_type_quato";
    public static final String KEY_PUSH_FROM_TYPE_SCORE = "push_from_type_score";
    /**
     * A prefix only: the from-type is appended, so from-type "100" is counted under
     * "push_from_type_show_times_100".
     */
    public static final String KEY_PUSH_FROM_TYPE_SHOW_TIMES = "push_from_type_show_times_";
    public static final String KEY_PUSH_NOTIFICATION_COUNT = "push_ntf_count";
    public static final String KEY_PUSH_NOTIFICATION_LIMIT = "push_ntf_limit";
    public static final String KEY_PUSH_SHOW_IN_BACKGROUND_SWIICH = "push_show_in_bg_switch";
    public static final String KEY_PUSH_SHOW_SYSTEM_FW_SWITCH = "push_show_fw_switch";
    public static final String KEY_RECENT_MSGIDS = "recent_msgs";
    public static final String KEY_RECENT_MSGIDS_LOCAL = "recent_msgs_local";
    public static final String KEY_RECENT_MSGS_STATE = "recent_msgs_st";
    public static final String KEY_SHOULD_SHOW_NOTIFICATION = "should_show_notif";
    public static final String KEY_SHOW_MESSAGE_LIMIT = "msg_limit";
    public static final String KEY_VIBRATE_INTERVAL = "vibrate_interval";
    public static final String KEY_WILL_OPEN_MSGIDS = "will_open_msgs";
    public static final String KEY_WILL_OPEN_MSGIDS_MAPS = "will_open_msgs_maps";
    /**
     * Read by saveRecentMsgId: a list holding at most this many ids still accepts an append, so up
     * to 101 ids are kept before the oldest is dropped.
     */
    private static final int RECENT_MSGID_COUNT_LIMIT = 100;
    /**
     * Cap on the "state,itemId" entries kept by updateMsgState; once 20 are stored, adding a new
     * item drops the oldest.
     */
    private static final int RECENT_MSGS_STATE_COUNT_LIMIT = 20;
    /**
     * Cap for the KEY_WILL_OPEN_MSGIDS list in saveWillOpenMsgId; a list already holding 10 ids
     * drops its oldest on each add, so it stays at 10.
     */
    private static final int WILL_OPEN_MSGID_COUNT_LIMIT = 10;
    private static final String RECENT_MSGS_STATE_SEPARATOR = ",";
    private static final String RECENT_MSGID_SEPARATOR = "|";
    /**
     * Used by saveMsgIds, so it caps both the past-message list and the ignore list at 50 ids.
     */
    private static final int PAST_MSGID_COUNT_LIMIT = 50;
    /**
     * Backing store for every ISetting tunable; each getter supplies its own default when its key
     * was never set.
     */
    private Bundle mSettings = new Bundle();

    /**
     * Every caller shares one instance, so a value set through any ISetting setter is seen by all
     * readers.
     */
    public static PushSettingModel getInstance()
    {
        return Singleton.mInstance;
    }

    /**
     * The nested holder class is initialised only on the first getInstance call, and the JVM runs
     * that initialisation once even when several threads call at the same time.
     */
    private static class Singleton
    {
        private static PushSettingModel mInstance = new PushSettingModel();
    }

    /**
     * Private so that instances come only from the Singleton holder.
     */
    private PushSettingModel()
    {
    }

    /**
     * Returns true when the message's item id appears in its category list, the global recent list
     * or the local recent list, or when its compact local id appears in the category or global
     * list. The local list is not checked for the compact id. A null message, or one whose
     * notification data has "test" set to "1", is never a duplicate.
     */
    public static boolean isMessageDuplicate(final Context context, final PushMsg pushMsg)
    {
        if (null != pushMsg) {
            // test messages are never treated as duplicates
            if ("1".equals(pushMsg.mNotificationData.get("test"))) {
                return false;
            }
            // The category key is built the same way as in saveRecentMsgId, so ids saved with
            // getCategory(pushMsg) as the category are found here.
            final String[] categoryIds = StringUtil.split(getSetting(context, "recent_msgs_" + getCategory(pushMsg)), "|");
            final String[] recentIds = StringUtil.split(getSetting(context, KEY_RECENT_MSGIDS), "|");
            final String[] localIds = StringUtil.split(getSetting(context, KEY_RECENT_MSGIDS_LOCAL), "|");
            if (!StringUtil.isEmpty(pushMsg.mItemId)) {
                for (int i = 0; i < categoryIds.length; ++i) {
                    if (pushMsg.mItemId.equals(categoryIds[i])) {
                        return true;
                    }
                }
                for (int j = 0; j < recentIds.length; ++j) {
                    if (pushMsg.mItemId.equals(recentIds[j])) {
                        return true;
                    }
                }
                for (int k = 0; k < localIds.length; ++k) {
                    if (pushMsg.mItemId.equals(localIds[k])) {
                        return true;
                    }
                }
            }
            // Checked even when mItemId is empty, so a message that carries only a compact local
            // id can still be caught.
            final String localCompactMsgId = pushMsg.getLocalCompactMsgId();
            if (!StringUtil.isEmpty(localCompactMsgId)) {
                for (int l = 0; l < categoryIds.length; ++l) {
                    if (localCompactMsgId.equals(categoryIds[l])) {
                        return true;
                    }
                }
                for (int n = 0; n < recentIds.length; ++n) {
                    if (localCompactMsgId.equals(recentIds[n])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends msgId to the list for the given category, or to the global recent list when category
     * is empty. An empty msgId writes nothing.
     */
    public static void saveRecentMsgId(final Context context, final String msgId, final String category)
    {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        String key;
        if (!StringUtil.isEmpty(category)) {
            key = "recent_msgs_" + category;
        }
        else {
            key = KEY_RECENT_MSGIDS;
        }
        final String setting = getSetting(context, key);
        final String[] split = StringUtil.split(setting, "|");
        String value;
        // With up to 100 stored ids the new one is added; with 101 the oldest is cut off first.
        // For example, at the cap "a|b|...|z" becomes "b|...|z|new".
        if (split.length <= RECENT_MSGID_COUNT_LIMIT) {
            value = msgId;
            if (split.length > 0) {
                value = setting + "|" + msgId;
            }
        }
        else {
            // The text before the first "|" is the oldest id, so cutting through that separator
            // drops exactly one entry.
            final int index = setting.indexOf("|");
            final StringBuilder sb = new StringBuilder();
            sb.append(setting.substring(index + 1));
            sb.append("|");
            sb.append(msgId);
            value = sb.toString();
        }
        saveSetting(context, key, value);
    }

    /**
     * cmd takes priority; mBusinessType is used only when cmd is empty. A null message gives "",
     * which saveRecentMsgId treats as "no category".
     */
    public static String getCategory(final PushMsg pushMsg)
    {
        if (pushMsg == null) {
            return "";
        }
        final String cmd = pushMsg.mCmd;
        if (!StringUtil.isEmpty(cmd)) {
            return cmd;
        }
        return pushMsg.mBusinessType;
    }

    /**
     * Same append-and-trim scheme as saveRecentMsgId, but on the local list with a bound of 50: it
     * grows to 51 ids and then drops the oldest on each add.
     */
    public static void saveLocalRecentMsgId(final Context context, final String msgId)
    {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        final String setting = getSetting(context, KEY_RECENT_MSGIDS_LOCAL);
        final String[] split = StringUtil.split(setting, "|");
        String value;
        if (split.length <= 50) {
            value = msgId;
            if (split.length > 0) {
                value = setting + "|" + msgId;
            }
        }
        else {
            final int index = setting.indexOf("|");
            final StringBuilder sb = new StringBuilder();
            sb.append(setting.substring(index + 1));
            sb.append("|");
            sb.append(msgId);
            value = sb.toString();
        }
        saveSetting(context, KEY_RECENT_MSGIDS_LOCAL, value);
    }

    public static void saveLastRetryTime(final Context context, final long time)
    {
        saveSetting(context, KEY_LAST_RETRY_TIME, String.valueOf(time));
    }

    /**
     * Returns -1 when nothing is stored. If reading the preference throws, -1 is written back and
     * returned, because setting stays "". A stored value that is not a decimal long makes
     * Long.parseLong throw, since that call runs outside the try.
     */
    public static long getLastRetryTime(final Context context)
    {
        String setting = "";
        try {
            setting = getSetting(context, KEY_LAST_RETRY_TIME);
        }
        catch (Exception ex) {
            saveLastRetryTime(context, -1L);
        }
        if (StringUtil.isEmpty(setting)) {
            return -1L;
        }
        return Long.parseLong(setting);
    }

    public static void saveLastTiggerEventStatTime(final Context context, final long time)
    {
        saveSetting(context, KEY_LAST_TIGGER_EVENT_STAT_TIME, String.valueOf(time));
    }

    /**
     * Returns -1 when no time has been saved yet; the value is saved as a decimal string by
     * saveLastTiggerEventStatTime.
     */
    public static long getLastTiggerEventStatTime(final Context context)
    {
        final String setting = getSetting(context, KEY_LAST_TIGGER_EVENT_STAT_TIME);
        if (StringUtil.isEmpty(setting)) {
            return -1L;
        }
        return Long.parseLong(setting);
    }

    @Override
    public void setCheckRetryInterval(final Context context, final long interval)
    {
        mSettings.putLong(PushSettingModel.KEY_CHECK_RETRY_INTERVAL, interval);
    }

    @Override
    public long getCheckRetryInterval(final Context context)
    {
        // Defaults to 30 until setCheckRetryInterval is called.
        return mSettings.getLong(PushSettingModel.KEY_CHECK_RETRY_INTERVAL, 30L);
    }

    @Override
    public void setPollMsgInterval(final Context context, final long interval)
    {
        mSettings.putLong(PushSettingModel.KEY_POLL_MSG_INTERVAL, interval);
    }

    @Override
    public long getPollMsgInterval(final Context context)
    {
        // Defaults to 15 until setPollMsgInterval is called.
        return mSettings.getLong(PushSettingModel.KEY_POLL_MSG_INTERVAL, 15L);
    }

    public static void saveLastShowTime(final Context context, final long time)
    {
        saveSetting(context, KEY_LAST_SHOW_TIME, String.valueOf(time));
    }

    /**
     * Returns -1 when nothing is stored, so callers can tell "never shown" apart from any real
     * time.
     */
    public static long getLastShowTime(final Context context)
    {
        final String setting = getSetting(context, KEY_LAST_SHOW_TIME);
        if (StringUtil.isEmpty(setting)) {
            return -1L;
        }
        return Long.parseLong(setting);
    }

    @Override
    public int getVibrateInterval(final Context context)
    {
        // Defaults to 5 until setVibrateInterval is called.
        return mSettings.getInt(PushSettingModel.KEY_VIBRATE_INTERVAL, 5);
    }

    @Override
    public void setVibrateInterval(final Context context, final int interval)
    {
        mSettings.putInt(PushSettingModel.KEY_VIBRATE_INTERVAL, interval);
    }

    @Override
    public void setSystemNotificationEnabled(final Context context, final boolean bEnable)
    {
        mSettings.putBoolean(PushSettingModel.KEY_SHOULD_SHOW_NOTIFICATION, bEnable);
    }

    @Override
    public boolean isSystemNotificationEnabled(final Context context)
    {
        // System notifications count as enabled unless they were turned off explicitly.
        return mSettings.getBoolean(PushSettingModel.KEY_SHOULD_SHOW_NOTIFICATION, true);
    }

    @Override
    public void setShowMessageCountLimit(final Context context, final int limit)
    {
        mSettings.putInt(PushSettingModel.KEY_SHOW_MESSAGE_LIMIT, limit);
    }

    public boolean getShowSystemFWSwitch()
    {
        // Off by default.
        return mSettings.getBoolean(PushSettingModel.KEY_PUSH_SHOW_SYSTEM_FW_SWITCH, false);
    }

    @Override
    public void setSystemFWSwitch(final boolean enable)
    {
        mSettings.putBoolean(PushSettingModel.KEY_PUSH_SHOW_SYSTEM_FW_SWITCH, enable);
    }

    public String getMorningHourPeriod(final Context context)
    {
        // Default "11,14"; the value is kept as an opaque string and not parsed here.
        return mSettings.getString(PushSettingModel.KEY_MORNING_HOUR_PERIOD, "11,14");
    }

    @Override
    public void setMorningHourPeriod(final String period)
    {
        mSettings.putString(PushSettingModel.KEY_MORNING_HOUR_PERIOD, period);
    }

    public String getAfternoonHourPeriod(final Context context)
    {
        // Default "18,22", stored and returned as given.
        return mSettings.getString(PushSettingModel.KEY_AFTERNOON_HOUR_PERIOD, "18,22");
    }

    @Override
    public void setAfternoonHourPeriod(final String period)
    {
        mSettings.putString(PushSettingModel.KEY_AFTERNOON_HOUR_PERIOD, period);
    }

    public int getMorningShowCount(final Context context)
    {
        return mSettings.getInt(PushSettingModel.KEY_MORNING_SHOW_COUNT, 0);
    }

    @Override
    public void setMorningShowCount(final int count)
    {
        mSettings.putInt(PushSettingModel.KEY_MORNING_SHOW_COUNT, count);
    }

    public int getAfternoonShowCount(final Context context)
    {
        // Defaults to 1, while the morning count defaults to 0.
        return mSettings.getInt(PushSettingModel.KEY_AFTERNOON_SHOW_COUNT, 1);
    }

    @Override
    public void setAfternoonShowCount(final int count)
    {
        mSettings.putInt(PushSettingModel.KEY_AFTERNOON_SHOW_COUNT, count);
    }

    /**
     * Writes an arbitrary key into the same Bundle as the other tunables, so a key equal to one of
     * the KEY_ constants would replace that setting.
     */
    @Override
    public void setABTestTub(final String key, final String value)
    {
        mSettings.putString(key, value);
    }

    public String getABTestTub(final String key)
    {
        // Returns "EXC" for any key never set with setABTestTub.
        return mSettings.getString(key, "EXC");
    }

    public boolean getShowHeadsUpInBackgroundSwitch()
    {
        // Off by default; set through setShowInBackgroundSwitch.
        return mSettings.getBoolean(PushSettingModel.KEY_PUSH_SHOW_IN_BACKGROUND_SWIICH, false);
    }

    public void setShowInBackgroundSwitch(final boolean enable)
    {
        mSettings.putBoolean(PushSettingModel.KEY_PUSH_SHOW_IN_BACKGROUND_SWIICH, enable);
    }

    @Override
    public int getShowMessageCountLimit(final Context context)
    {
        // Defaults to 5. isOverShowMessageLimit treats 0 as "no limit".
        return mSettings.getInt(PushSettingModel.KEY_SHOW_MESSAGE_LIMIT, 5);
    }

    @Override
    public void setNotificationLimit(final Context context, final int limit)
    {
        mSettings.putInt(PushSettingModel.KEY_PUSH_NOTIFICATION_LIMIT, limit);
    }

    @Override
    public int getNotificationLimit(final Context context)
    {
        // Defaults to 0 when never set.
        return mSettings.getInt(PushSettingModel.KEY_PUSH_NOTIFICATION_LIMIT, 0);
    }

    /**
     * checkNewDay runs first, so the first arrival on a new day counts as 1 and not as yesterday's
     * total plus 1.
     */
    public static void incraseMessageArriveCount(final Context context)
    {
        checkNewDay(context);
        setLastDayNotificationArriveCount(context, getLastDayNotificaitonArriveCount(context) + 1);
    }

    /**
     * Bumps the daily shown count that isOverShowMessageLimit compares against the limit.
     */
    public static void increaseMessageShowCount(final Context context)
    {
        checkNewDay(context);
        setLastDayNotificationShownCount(context, getLastDayNotificaitonShownCount(context) + 1);
    }

    /**
     * A limit of 0 disables the check. Otherwise the result is true once today's shown count
     * reaches the limit: with the default limit 5 and five messages shown, the sixth is over.
     */
    public boolean isOverShowMessageLimit(final Context context)
    {
        checkNewDay(context);
        final int showMessageCountLimit = getShowMessageCountLimit(context);
        if (showMessageCountLimit == 0) {
            return false;
        }
        final int lastDayNotificaitonShownCount = getLastDayNotificaitonShownCount(context);
        PushLog.i("ups-push_show", String.format("checkOverShowMessageLimit, showCount=%s, limit=%s", lastDayNotificaitonShownCount, showMessageCountLimit));
        return lastDayNotificaitonShownCount >= showMessageCountLimit;
    }

    /**
     * The per-type counter is an int preference. It is zeroed only by checkNewDayForQuota, which
     * runs inside isOverShowMessageLimitByFromType, not by the checkNewDay called here.
     */
    public static void increaseMessageShowCountByFromType(final Context context, final String fromType)
    {
        checkNewDay(context);
        final String key = PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + fromType;
        saveSetting(context, key, getIntSetting(context, key, 0) + 1);
    }

    /**
     * Returns true only when the type has a positive quota and today's show count for that type
     * has reached it. For example, quota "3" with 3 shows gives true, and a missing or zero quota
     * gives false. An empty from-type or no stored quota map also gives false.
     */
    public static boolean isOverShowMessageLimitByFromType(final Context context, final String fromType)
    {
        if (StringUtil.isEmpty(fromType)) {
            return false;
        }
        checkNewDayForQuota(context);
        final HashMap<String, Object> hashMap = getHashMap(context, PushSettingModel.KEY_PUSH_FROM_TYPE_QUOTA);
        if (hashMap != null) {
            try {
                // Quota values must be JSON strings: a numeric JSON value comes back from getMap
                // as a number, the String cast throws, and the catch returns false.
                final int quota = NumberUtil.toInt((String) hashMap.get(fromType), 0);
                final String key = PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + fromType;
                final int intSetting = getIntSetting(context, key, 0);
                PushLog.i("ups-push_show", String.format("isOverShowMessageLimitByFromType, showCount=%s, quota=%s, fromType=%s", intSetting, quota, fromType));
                return quota > 0 && intSetting >= quota;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * On the first call each day this stores the date under its own key, separate from the
     * checkNewDay date, and zeroes the show counter of every from-type in the quota map.
     */
    private static void checkNewDayForQuota(final Context context)
    {
        final String format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        if (!StringUtil.equals(format, getSetting(context, PushSettingModel.KEY_LAST_CHECK_QUOTA_DATE))) {
            saveSetting(context, PushSettingModel.KEY_LAST_CHECK_QUOTA_DATE, format);
            final HashMap<String, Object> hashMap = getHashMap(context, PushSettingModel.KEY_PUSH_FROM_TYPE_QUOTA);
            if (hashMap != null) {
                final Iterator<String> iterator = hashMap.keySet().iterator();
                while (iterator.hasNext()) {
                    saveSetting(context, PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + iterator.next(), 0);
                }
            }
            // These three counters are zeroed even when the quota map lacks them or is absent.
            saveSetting(context, PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + "100", 0);
            saveSetting(context, PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + "200", 0);
            saveSetting(context, PushSettingModel.KEY_PUSH_FROM_TYPE_SHOW_TIMES + "300", 0);
        }
    }

    @Override
    public String getLargeIconDownloadingAccessPoint(final Context context)
    {
        // Defaults to "3g" when no access point was set.
        return mSettings.getString(PushSettingModel.KEY_DOWNLOAD_NOTIFICATION_ICON_ACCESS_POINT, "3g");
    }

    @Override
    public void setDownloadLargeIconAccessPoint(final Context context, final String accessPoint)
    {
        mSettings.putString(PushSettingModel.KEY_DOWNLOAD_NOTIFICATION_ICON_ACCESS_POINT, accessPoint);
    }

    /**
     * Merges the "|"-joined id list with the message ids held as values in the will-open map, so
     * the same id can appear twice when it is stored in both places. Empty pieces of the list are
     * skipped.
     */
    public static List<String> getWillOpenMsgIds(final Context context)
    {
        final String[] split = StringUtil.split(getSetting(context, KEY_WILL_OPEN_MSGIDS), "|");
        final List<String> list = new Vector<String>();
        for (int i = 0; i < split.length; ++i) {
            final String msgId = split[i];
            if (!StringUtil.isEmpty(msgId)) {
                list.add(msgId);
            }
        }
        for (final Map.Entry<String, Object> entry : getWillOpenMsgMaps(context).entrySet()) {
            list.add((String)entry.getValue());
        }
        return list;
    }

    /**
     * With add set, msgId is appended, and once 10 ids are stored the oldest is dropped to make
     * room. Without add, every entry equal to msgId is removed. An empty msgId changes nothing.
     */
    public static void saveWillOpenMsgId(final Context context, final String msgId, final boolean add)
    {
        if (!StringUtil.isEmpty(msgId)) {
            final String setting = getSetting(context, KEY_WILL_OPEN_MSGIDS);
            final String[] split = StringUtil.split(setting, "|");
            String value;
            if (add) {
                if (split.length < WILL_OPEN_MSGID_COUNT_LIMIT) {
                    value = msgId;
                    if (split.length != 0) {
                        value = setting + "|" + msgId;
                    }
                }
                else {
                    final int index = setting.indexOf("|");
                    final StringBuilder sb = new StringBuilder();
                    sb.append(setting.substring(index + 1));
                    sb.append("|");
                    sb.append(msgId);
                    value = sb.toString();
                }
            }
            else {
                // Rebuilds the list without the matching ids. For example, removing b from "a|b|c"
                // gives "a|c".
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < split.length; ++i) {
                    final String current = split[i];
                    if (!StringUtil.equals(current, msgId)) {
                        sb.append(current);
                        if (i != split.length - 1) {
                            sb.append("|");
                        }
                    }
                }
                value = sb.toString();
            }
            Log.i("push_msg", "willOpenMsgIds: " + value);
            saveSetting(context, KEY_WILL_OPEN_MSGIDS, value);
        }
    }

    /**
     * checkNewDay runs first and clears the ignore list on a new day, so an id counts as ignored
     * only on the day it was saved.
     */
    public static boolean hasIgnoreMsg(final Context context, final String msgId)
    {
        checkNewDay(context);
        final ArrayList<String> msgIds = getMsgIds(context, PushSettingModel.KEY_IGNORE_MSGIDS);
        return !msgIds.isEmpty() && msgIds.contains(msgId);
    }

    /**
     * Runs the day check before saving, so an id saved just after midnight is not wiped by a later
     * check on that same day.
     */
    public static void saveIgnoreMsg(final Context context, final String msgId)
    {
        checkNewDay(context);
        saveMsgIds(context, PushSettingModel.KEY_IGNORE_MSGIDS, msgId);
    }

    public static ArrayList<String> getPastMsgIds(final Context context)
    {
        return getMsgIds(context, PushSettingModel.KEY_PAST_MSGIDS);
    }

    /**
     * Shares saveMsgIds with the ignore list, so the past list is also capped at 50 ids.
     */
    public static void savePastMsg(final Context context, final String msgId)
    {
        saveMsgIds(context, PushSettingModel.KEY_PAST_MSGIDS, msgId);
    }

    /**
     * Splits the stored "|"-joined value and drops empty pieces, so a key with nothing stored
     * gives an empty list.
     */
    private static ArrayList<String> getMsgIds(final Context context, final String key)
    {
        final String[] split = StringUtil.split(getSetting(context, key), "|");
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < split.length; ++i) {
            final String msgId = split[i];
            if (!StringUtil.isEmpty(msgId)) {
                list.add(msgId);
            }
        }
        return list;
    }

    /**
     * Appends msgId to the list under key until it holds 50 ids; after that, each append drops the
     * oldest id first. Duplicates are not filtered out.
     */
    public static void saveMsgIds(final Context context, final String key, final String msgId)
    {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        final String setting = getSetting(context, key);
        final String[] split = StringUtil.split(setting, "|");
        String value;
        if (split.length < PAST_MSGID_COUNT_LIMIT) {
            value = msgId;
            if (split.length != 0) {
                value = setting + "|" + msgId;
            }
        }
        else {
            final int index = setting.indexOf("|");
            final StringBuilder sb = new StringBuilder();
            sb.append(setting.substring(index + 1));
            sb.append("|");
            sb.append(msgId);
            value = sb.toString();
        }
        saveSetting(context, key, value);
    }

    /**
     * An existing entry for itemId has its state replaced in place. A new itemId is appended at
     * the end and, once 20 entries exist, the oldest entry is dropped.
     */
    public static void updateMsgState(final Context context, final String itemId, final int state)
    {
        Logger.d("push", "updateMsgState, itemId = " + itemId + ", state = " + state);
        if (StringUtil.isEmpty(itemId)) {
            return;
        }
        // entries are stored as "state,itemId" joined by "|"
        String states = getSetting(context, KEY_RECENT_MSGS_STATE);
        final String[] split = StringUtil.split(states, "|");
        boolean found = false;
        if (split.length > 0) {
            for (int j = 0; j < split.length; ++j) {
                final String entry = split[j];
                final String[] parts = StringUtil.split(entry, ",");
                // Entries that do not split into exactly two parts never match, but they stay in
                // split and are written back unchanged.
                if (parts.length == 2 && StringUtil.equals(parts[1], itemId)) {
                    // Only the matched entry is rewritten. For example, updating b to 3 turns
                    // "1,a|2,b" into "1,a|3,b".
                    split[j] = state + "," + itemId;
                    states = TextUtils.join("|", split);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            if (split.length < RECENT_MSGS_STATE_COUNT_LIMIT) {
                if (split.length > 0) {
                    states += "|";
                }
                final StringBuilder sb = new StringBuilder();
                sb.append(states);
                sb.append(state);
                sb.append(",");
                sb.append(itemId);
                states = sb.toString();
            }
            else {
                // Drops the text up to the first "|", which removes the oldest "state,itemId"
                // pair.
                final int index = states.indexOf("|");
                final StringBuilder sb = new StringBuilder();
                sb.append(states.substring(index + 1));
                sb.append("|");
                sb.append(state);
                sb.append(",");
                sb.append(itemId);
                states = sb.toString();
            }
        }
        Logger.d("push", "updateMsgState, msgStates = " + states);
        saveSetting(context, KEY_RECENT_MSGS_STATE, states);
    }

    /**
     * Returns the raw "state,itemId|state,itemId" string; callers parse it themselves.
     */
    public static String getMsgState(final Context context)
    {
        return getSetting(context, KEY_RECENT_MSGS_STATE);
    }

    /**
     * Compares today's local date, formatted as yyyy-MM-dd, with the stored date. On a change it
     * stores the new date, zeroes the arrive and shown counts and clears the ignore list.
     * From-type counters are left alone.
     */
    public static void checkNewDay(final Context context)
    {
        final String format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        if (!StringUtil.equals(format, getSetting(context, KEY_LAST_SHOW_NOTIFICATION_DATE))) {
            saveSetting(context, KEY_LAST_SHOW_NOTIFICATION_DATE, format);
            setLastDayNotificationArriveCount(context, 0);
            setLastDayNotificationShownCount(context, 0);
            saveSetting(context, PushSettingModel.KEY_IGNORE_MSGIDS, "");
        }
    }

    /**
     * The count is stored as a decimal string by setLastDayNotificationShownCount, not as an int
     * preference.
     */
    public static int getLastDayNotificaitonShownCount(final Context context)
    {
        return NumberUtil.toInt(getSetting(context, KEY_LAST_SHOW_NOTIFICATION_COUNT));
    }

    private static void setLastDayNotificationShownCount(final Context context, final int count)
    {
        saveSetting(context, KEY_LAST_SHOW_NOTIFICATION_COUNT, String.valueOf(count));
    }

    private static int getLastDayNotificaitonArriveCount(final Context context)
    {
        return NumberUtil.toInt(getSetting(context, KEY_LAST_ARRIVE_NOTIFICATION_COUNT));
    }

    private static void setLastDayNotificationArriveCount(final Context context, final int count)
    {
        saveSetting(context, KEY_LAST_ARRIVE_NOTIFICATION_COUNT, String.valueOf(count));
    }

    /**
     * Every string read goes to the same preference file and falls back to "" for absent keys.
     */
    private static String getSetting(final Context context, final String key)
    {
        return getSp(context).getStringValue(key, "");
    }

    private static void saveSetting(final Context context, final String key, final String value)
    {
        getSp(context).putStringValue(key, value);
    }

    /**
     * Overloads pick the stored type from the argument, so each key must be read with the matching
     * getter: from-type show times are written as int and read with getIntSetting.
     */
    private static void saveSetting(final Context context, final String key, final int value)
    {
        getSp(context).putIntValue(key, value);
    }

    private static boolean getBooleanSetting(final Context context, final String key)
    {
        return getSp(context).getBooleanValue(key, false);
    }

    private static int getIntSetting(final Context context, final String key, final int defaultValue)
    {
        return getSp(context).getIntValue(key, defaultValue);
    }

    private static long getLongSetting(final Context context, final String key)
    {
        return getSp(context).getLongValue(key, -1L);
    }

    private static void saveSetting(final Context context, final String key, final long longValue)
    {
        getSp(context).putLongValue(key, longValue);
    }

    private static void saveSetting(final Context context, final String key, final boolean value)
    {
        getSp(context).putBooleanValue(key, value);
    }

    /**
     * All static persistence shares this one named preference file through SharePreferenceUtil.
     */
    private static ISharedPreference getSp(final Context context)
    {
        return SharePreferenceUtil.getSharedPreference(context, "6DE0D1F22C3E79FE2BC59D0C73440091");
    }

    /**
     * Stored as an int preference, unlike the daily counts, which are strings.
     */
    public static void setNotificationCount(final Context context, final int count)
    {
        saveSetting(context, PushSettingModel.KEY_PUSH_NOTIFICATION_COUNT, count);
    }

    public static int getNotificationCount(final Context context)
    {
        return getIntSetting(context, PushSettingModel.KEY_PUSH_NOTIFICATION_COUNT, 0);
    }

    /**
     * The stored JSON array's first object maps notification id to message id. Adding needs a
     * non-empty notificationId; otherwise the first entry whose value equals msgId is removed. The
     * whole array is then written back.
     */
    public static void saveWillOpenMsgMaps(final Context context, final String msgId, final String notificationId, final boolean add)
    {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        final List<Map<String, Object>> map = getMap(context, KEY_WILL_OPEN_MSGIDS_MAPS);
        if (map == null) {
            return;
        }
        HashMap<String, Object> hashMap;
        if (map.size() > 0) {
            // getMap builds only HashMaps, so this cast holds for anything read back from the
            // preference.
            hashMap = (HashMap<String, Object>) map.get(0);
        }
        else {
            hashMap = new HashMap<String, Object>();
            map.add(hashMap);
        }
        if (add && !StringUtil.isEmpty(notificationId)) {
            hashMap.put(notificationId, msgId);
        }
        else {
            final String notificationID = getNotificationID(hashMap, msgId);
            if (!StringUtil.isEmpty(notificationID)) {
                hashMap.remove(notificationID);
            }
        }
        saveMap(context, KEY_WILL_OPEN_MSGIDS_MAPS, map);
    }

    /**
     * Returns the first stored object, or a new empty map when nothing is stored, so callers never
     * receive null.
     */
    public static HashMap<String, Object> getWillOpenMsgMaps(final Context context)
    {
        final List<Map<String, Object>> map = getMap(context, KEY_WILL_OPEN_MSGIDS_MAPS);
        if (map != null && map.size() > 0) {
            return (HashMap<String, Object>) map.get(0);
        }
        return new HashMap<String, Object>();
    }

    public static String getNotificationID(final Context context, final String msgId)
    {
        return getNotificationID(getWillOpenMsgMaps(context), msgId);
    }

    /**
     * Scans the entries and returns the first key whose value equals msgId, or "" when none does.
     * HashMap order is unspecified, so when several notifications map to one message, any of them
     * may be returned.
     */
    private static String getNotificationID(final HashMap<String, Object> hashMap, final String msgId)
    {
        if (hashMap == null) {
            return "";
        }
        String notificationId = "";
        for (final Map.Entry<String, Object> entry : hashMap.entrySet()) {
            if (entry.getValue().equals(msgId)) {
                notificationId = entry.getKey();
                break;
            }
        }
        return notificationId;
    }

    /**
     * A null list writes nothing, and an empty list stores "" rather than "[]". An entry that
     * JSONObject.put rejects is logged and left out, while the rest of its object is still saved.
     */
    private static void saveMap(final Context context, final String key, final List<Map<String, Object>> list)
    {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            saveSetting(context, key, "");
            return;
        }
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); ++i) {
            final Iterator<Map.Entry<String, Object>> iterator = list.get(i).entrySet().iterator();
            final JSONObject jsonObject = new JSONObject();
            while (iterator.hasNext()) {
                final Map.Entry<String, Object> entry = iterator.next();
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            jsonArray.put(jsonObject);
        }
        saveSetting(context, key, jsonArray.toString());
    }

    /**
     * Never returns null. An empty setting gives an empty list. If the JSON fails to parse
     * partway, the objects already read are returned. Values keep the types org.json produced, so
     * numbers stay numbers.
     */
    private static List<Map<String, Object>> getMap(final Context context, final String key)
    {
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        final String setting = getSetting(context, key);
        if (StringUtil.isEmpty(setting)) {
            return list;
        }
        try {
            final JSONArray jsonArray = new JSONArray(setting);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                final JSONArray names = jsonObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); ++j) {
                        final String name = names.getString(j);
                        hashMap.put(name, jsonObject.get(name));
                    }
                }
                list.add(hashMap);
            }
            return list;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return list;
        }
    }

    /**
     * Wraps one map as a single-element array. An empty map is stored as "[{}]" and reads back as
     * an empty map, not null.
     */
    public static void saveHashmap(final Context context, final String key, final HashMap<String, Object> hashMap)
    {
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(hashMap);
        saveMap(context, key, list);
    }

    /**
     * Returns null when nothing is stored or no object could be parsed.
     * isOverShowMessageLimitByFromType checks for that.
     */
    public static HashMap<String, Object> getHashMap(final Context context, final String key)
    {
        final List<Map<String, Object>> map = getMap(context, key);
        if (map.size() > 0) {
            return (HashMap<String, Object>) map.get(0);
        }
        return null;
    }
}
