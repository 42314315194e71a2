/*
 * Decides whether a push with a show window, a network condition and a scene list is shown now,
 * delayed or expired. The window starts at show_time or the receive time, and show_delay can move
 * that start. Inside the window the current network must match show_net. The message then shows
 * when the triggering show event is in its scene list, or, with no list, depending on how close
 * expiry is, the event type, the allowed daily periods and the heads-up state. Delays are sized so
 * the next check comes one hour before expiry.
 */
package com.uc.base.push.business.core.strategy.show;

import android.content.Context;

import com.uc.base.push.business.adapter.PushLog;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushMsg;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.base.push.business.utils.PushUtils;
import com.uc.common.util.lang.DateFormatUtil;
import com.uc.common.util.lang.NumberUtil;
import com.uc.common.util.net.NetworkUtil;
import com.uc.common.util.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SceneShowHandler extends AbstractPushShowHandler {
    /**
     * One hour in milliseconds (3,600,000). It is also the margin before expiry within which a
     * message with no scene list is shown regardless of event type.
     */
    private static final long ONE_HOUR = 3600 * 1000;

    /**
     * Codes read from the show_net field, each selecting which current network classes allow a
     * show.
     */
    private static final int SHOW_NET_ALL = 0;
    private static final int SHOW_NET_CONNECTED = 1;
    private static final int SHOW_NET_WIFI = 2;
    private static final int SHOW_NET_4G = 3;
    private static final int SHOW_NET_WIFI_4G = 4;
    private static final int SHOW_NET_MOBILE_BELOW_4G = 5;
    private static final int SHOW_NET_NONE = 6;

    public SceneShowHandler(Context aContext, IPushShowCallback aCallback) {
        super(aContext, aCallback);
    }

    @Override
    public void handleMsgImpl(PushMsg aPushMsg) {
        long showTime = getPushTime(aPushMsg, "show_time");
        // Delay in seconds counted from receipt. A value of zero or less leaves the start
        // unchanged.
        int showDelay = NumberUtil.toInt(aPushMsg.mNotificationData.get("show_delay"));

        long showEndTime = getPushTime(aPushMsg, "show_end_time");
        PushLog.d("ups-push_show", String.format("SceneShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s, showdelay=%s", showTime, showEndTime, aPushMsg.mRecvTime, showDelay));
        // 未设定开始时间时，以收到消息的时间作为开始时间
        if (showTime == PushBizConstDef.INVALID_VALUE) {
            showTime = aPushMsg.mRecvTime;
        }
        // showEndTime 未定义, 则默认为showTime+4h
        if (showEndTime == PushBizConstDef.INVALID_VALUE) {
            // The default is taken from show_time or receipt before show_delay is applied, so a
            // delay beyond four hours with no end time reaches overdue without ever showing.
            showEndTime = showTime + PushBizConstDef.MSG_ACTIVE_TIME;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The delay replaces show_time entirely. Example: a message received at R with show_delay
        // 600 gets a start of R + 600,000 ms, even if show_time was later.
        if (showDelay > 0) {
            showTime = aPushMsg.mRecvTime + showDelay * 1000L;
        }

        SimpleDateFormat dateFormat = DateFormatUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        PushLog.i("ups-push_show", String.format("SceneShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, curTime=%s", dateFormat
                .format(showTime), dateFormat.format(showEndTime), dateFormat
                .format(currentTimeMillis)));

        if (currentTimeMillis > showEndTime) {
            PushLog.i("ups-push_show", "SceneShowHandler, currentTimeMillis > showEndTime, performPushMsgOverdue");
            mCallback.performPushMsgOverdue(mContext, aPushMsg);
        } else if (currentTimeMillis >= showTime) {

            // A network mismatch returns without any callback, neither delay nor overdue, so the
            // message waits for another trigger.
            if(!isNetWorkMatched(aPushMsg)) {
                PushLog.i("ups-push_show", "SceneShowHandler, network not match");
                return;
            }

            String showScenes = aPushMsg.mNotificationData.get("scence");
            PushLog.i("ups-push_show", "SceneShowHandler, showScenes =" + showScenes + ", pushMsg.mShowEvent=" + aPushMsg.mShowEvent);

            // A non-empty scene list is the only rule. The show event's number must equal one of
            // the comma-separated entries exactly, with no trimming, so " 3" does not match 3. If
            // none matches, nothing is called and the one-hour and period checks below are
            // skipped.
            if (!StringUtil.isEmpty(showScenes)) {
                String[] scenes = showScenes.split(",");
                for (String scene : scenes) {
                    if (scene.equals(String.valueOf(aPushMsg.mShowEvent))) {
                        mCallback.performPushShow(mContext, aPushMsg);
                        return;
                    }
                }
            }
            // 如果距离过期不足1小时，则直接展示
            else if (showEndTime - currentTimeMillis < ONE_HOUR) {
                PushLog.i("ups-push_show", "SceneShowHandler, (showEndTime - currentTimeMillis) < ONE HOUR, performPushShow");
                mCallback.performPushShow(mContext, aPushMsg);
            } else {
                // At least an hour remains here, so the delays below are never negative. A message
                // delayed now is rechecked with about an hour left, where the branch above shows
                // it. Example: 5 hours to expiry gives a 4-hour delay.
                int showEvent = aPushMsg.mShowEvent;
                // Arrive and poll events show only inside an allowed daily period. Present and
                // app-change events depend on the heads-up check. Alarm events always show, and
                // any other event leaves the message untouched.
                if (showEvent == PushBizConstDef.SHOW_ACTIVATE_BY_ARRIVE || showEvent == PushBizConstDef.SHOW_ACTIVATE_BY_POLL) {
                    // 检查时段
                    boolean isMatch = checkAllowShowPeriod();
                    if (isMatch) {
                        mCallback.performPushShow(mContext, aPushMsg);
                        return;
                    }

                    // 不在允许的时段内，延迟展示
                    PushLog.i("ups-push_show", "SceneShowHandler, handleMsgImpl, priority is low, push delay");

                    long delTime = (showEndTime - currentTimeMillis - ONE_HOUR);
                    mCallback.performPushDelay(mContext, aPushMsg, delTime);
                } else if (showEvent == PushBizConstDef.SHOW_ACTIVATE_BY_PRESENT
                        || showEvent == PushBizConstDef.SHOW_ACTIVATE_BY_APP_CHANGE) {
                    // 根据系统优先级展示
                    if (PushUtils.shouldShowHeadsupLater(mContext)) {
                        PushLog.i("ups-push_show", "SceneShowHandler, handleMsgImpl, priority is default, should show headsup later, push delay");
                        mCallback.performPushDelay(mContext, aPushMsg, (showEndTime - currentTimeMillis - ONE_HOUR));
                    } else {
                        mCallback.performPushShow(mContext, aPushMsg);
                        return;
                    }
                } else if (showEvent == PushBizConstDef.SHOW_ACTIVATE_BY_ALARM) {
                    // 直接展示
                    mCallback.performPushShow(mContext, aPushMsg);
                }

            }
        } else {
            PushLog.i("ups-push_show", "SceneShowHandler,currentTimeMillis < showTime not show");
        }
    }

    private boolean isNetWorkMatched(PushMsg aPushMsg) {
        String showNet = aPushMsg.mNotificationData.get("show_net");
        // The field is parsed with SHOW_NET_ALL as the fallback, and codes outside the listed ones
        // match through the default case.
        int showNetType = NumberUtil.toInt(showNet, SHOW_NET_ALL);
        int curNetType = NetworkUtil.getNetworkClass();
        PushLog.i("ups-push_show", "SceneShowHandler, check network match: showNet\uff0c" + showNetType + ",curNet," + curNetType);
        boolean isMatch = false;
        // curNetType 取值为 NetworkUtil.getNetworkClass() 的网络类别
        switch (showNetType) {
            // Accepts exactly the classes of SHOW_NET_WIFI and SHOW_NET_4G.
            case SHOW_NET_WIFI_4G:
                if (curNetType == NetworkUtil.NETWORK_CLASS_WIFI || curNetType == NetworkUtil.NETWORK_CLASS_4G) {
                    isMatch = true;
                }
                break;
            case SHOW_NET_ALL:
                isMatch = true;
                break;
            case SHOW_NET_CONNECTED:
                // An unknown class matches neither this case nor SHOW_NET_NONE, which needs no
                // network.
                if (curNetType != NetworkUtil.NETWORK_CLASS_UNKNOWN && curNetType != NetworkUtil.NETWORK_CLASS_NO_NETWORK) {
                    isMatch = true;
                }
                break;
            case SHOW_NET_MOBILE_BELOW_4G:
                // Only the 2G, 2.5G, 2.75G and 3G classes count as mobile below 4G. The 4G, WiFi
                // and unknown classes do not.
                if (curNetType == NetworkUtil.NETWORK_CLASS_2G
                        || curNetType == NetworkUtil.NETWORK_CLASS_2_5G
                        || curNetType == NetworkUtil.NETWORK_CLASS_2_75G
                        || curNetType == NetworkUtil.NETWORK_CLASS_3G) {
                    isMatch = true;
                }
                break;
            case SHOW_NET_4G:
                if (curNetType == NetworkUtil.NETWORK_CLASS_4G) {
                    isMatch = true;
                }
                break;
            case SHOW_NET_WIFI:
                if (curNetType == NetworkUtil.NETWORK_CLASS_WIFI) {
                    isMatch = true;
                }
                break;
            case SHOW_NET_NONE:
                if (curNetType == NetworkUtil.NETWORK_CLASS_NO_NETWORK) {
                    isMatch = true;
                }
                break;
            default:
                isMatch = true;
                break;
        }
        return isMatch;
    }

    /**
     * Returns true when the current local hour lies in the morning or afternoon period and the
     * stored shown count is within that period's limit. Each period is a "start,end" string of
     * inclusive hours; for example, "8,11" admits 8:00 to 11:59. The count may equal the limit.
     */
    private boolean checkAllowShowPeriod() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // The same count is compared with both period limits, so the two periods differ only in
        // their hour range and allowed count.
        int showCount = PushSettingModel.getLastDayNotificaitonShownCount(mContext);
        PushSettingModel settingModel = PushSettingModel.getInstance();

        String mornigHour = settingModel.getMorningHourPeriod(mContext);
        int morningShowCount = settingModel.getMorningShowCount(mContext);
        String afternoonHour = settingModel.getAfternoonHourPeriod(mContext);
        int afternoonShowCount = settingModel.getAfternoonShowCount(mContext);
        PushLog.i("ups-push_show", String.format("checkAllowShowPeriod, hour=%s, showCount=%s;morning:%s, morningShowCount:%s; afternoon:%s, afternoonShowCount:%s", hour, showCount, mornigHour, morningShowCount,
                afternoonHour, afternoonShowCount));

        try {
            boolean isMatch = false;
            // An empty period, or one without exactly two parts, is skipped. A non-numeric hour
            // throws, is caught below, and blocks the show.
            if (!StringUtil.isEmpty(mornigHour)) {
                String[] split = mornigHour.split(",");
                if (split.length == 2) {
                    isMatch = showCount <= morningShowCount
                            && (hour >= Integer.valueOf(split[0]) && hour <=
                            Integer.valueOf(split[1]));
                }
            }

            // 判断早晨时间段失败后，判断下午时间段
            if (!isMatch && !StringUtil.isEmpty(afternoonHour)) {
                String[] split = afternoonHour.split(",");
                if (split.length == 2) {
                    isMatch = showCount <= afternoonShowCount && (hour >= Integer
                            .valueOf(split[0])
                            && hour <= Integer.valueOf(split[1]));
                }
            }
            return isMatch;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
