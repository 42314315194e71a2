/*
 * Two helpers for the push flow. One registers a one-shot wakeup alarm through the resident alarm
 * service, aimed at UpsBizService. The other strips heads-up traits from a system notification
 * when both the PushSettingModel switch and the PhoneTypeUtil check pass.
 */
package com.uc.base.push.business.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.os.Bundle;

import com.uc.base.push.business.UpsBizService;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessDescriptor;
import com.uc.processmodel.residentservices.ResidentAlarmService;

public class PushMiscUtils {

    /**
     * A one-shot alarm for UpsBizService, delivered back with these extras.
     */
    public static void scheduleAlarm(ProcessDescriptor residentProcess, short requestCode, long delayMillis, Bundle extras) {
        ResidentAlarmService.AlarmParams params = new ResidentAlarmService.AlarmParams();
        params.requestCode = requestCode;
        params.method = ResidentAlarmService.AlarmParams.METHOD_SET;
        params.type = AlarmManager.RTC_WAKEUP;
        // A wall-clock trigger time with RTC_WAKEUP, so the alarm wakes the device and moves if
        // the clock is changed.
        params.triggerTime = System.currentTimeMillis() + delayMillis;
        ProcessClient.getInstance().registerAlarm(params, residentProcess, UpsBizService.class, extras);
    }

    /**
     * Where the app shows its own heads-up window, the system's is kept from showing as well.
     */
    public static Notification shieldSystemHeadsUpNotification(Notification notification) {
        if (notification != null && PushSettingModel.getInstance().getShowSystemFWSwitch()
                && PhoneTypeUtil.isMIUISystemV5OrAbove()) {
            // Lowering the priority and clearing fullScreenIntent removes what the system uses to
            // show a heads-up. The same object is changed in place and returned.
            notification.priority = Notification.PRIORITY_DEFAULT;
            notification.fullScreenIntent = null;
        }
        return notification;
    }
}
