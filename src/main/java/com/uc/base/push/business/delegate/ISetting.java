/*
 * Settings contract for push behaviour. Most values come as get/set pairs taking a Context.
 * Several are write-only and take no Context: the system switch, the morning and afternoon hour
 * periods and show counts, and the test tub with its tag.
 */
package com.uc.base.push.business.delegate;

import android.content.Context;

public interface ISetting {
    String getLargeIconDownloadingAccessPoint(Context context);

    void setDownloadLargeIconAccessPoint(Context context, String accessPoint);

    long getCheckRetryInterval(Context context);

    void setCheckRetryInterval(Context context, long time);

    int getVibrateInterval(Context context);

    void setVibrateInterval(Context context, int time);

    void setSystemFWSwitch(boolean open);

    void setPollMsgInterval(Context context, long time);

    long getPollMsgInterval(Context context);

    int getNotificationLimit(Context context);

    void setNotificationLimit(Context context, int limit);

    boolean isSystemNotificationEnabled(Context context);

    void setSystemNotificationEnabled(Context context, boolean enabled);

    /**
     * Hour periods are passed as strings, and their format is left to the implementation.
     */
    void setMorningHourPeriod(String period);

    void setAfternoonHourPeriod(String period);

    void setMorningShowCount(int count);

    void setAfternoonShowCount(int count);

    void setShowMessageCountLimit(Context context, int count);

    int getShowMessageCountLimit(Context context);

    void setABTestTub(String tub, String tag);
}
