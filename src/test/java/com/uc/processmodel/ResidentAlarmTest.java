/*
 * The test builds the register and unregister alarm messages a collapsed process sends and passes
 * them through ProcessClient to ResidentAlarmService in this JVM. It reads the outcome from
 * Robolectric's ShadowAlarmManager, from the messages ResidentProcessApp.collapsed records, and
 * from the service's shared preferences. A fired alarm must return as an alarm-come message with
 * its params and extras. After one alarm fires and the other is unregistered, one stored entry
 * remains. Re-initialising ResidentServiceManager must schedule that entry alone.
 */
package com.uc.processmodel;

import static com.FendeVo.intl.OtherProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.FendeVo.intl.OtherProcess.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.ResidentProcessApp;
import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.UpsBizService;
import com.uc.processmodel.residentservices.ResidentAlarmService;
import com.uc.processmodel.residentservices.ResidentServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The resident process's alarms, as processes on API 25 and below ask for them (messages 201 and
 * 202), and their replay after the resident process is created again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class ResidentAlarmTest {

    /** What ProcessClient.registerAlarm / unregisterAlarm send from the collapsed process below API 26. */
    private static ProcessMessage fromCollapsed(short id, short requestCode) {
        // The message goes from the collapsed descriptor to the resident one. The service filter
        // routes it to ResidentAlarmService, and the from-business service names UpsBizService,
        // which the reply must carry as its filter.
        ProcessMessage message = ProcessMessage.obtainSystemMessage(id, CollapsedProcess.getDescriptor(),
                ResidentProcess.getDescriptor());
        message.putServiceFilter(ResidentAlarmService.class);
        message.putFromBusinessService(UpsBizService.class);
        ResidentAlarmService.AlarmParams params = new ResidentAlarmService.AlarmParams();
        params.requestCode = requestCode;
        // The alarm is a one-shot RTC wakeup alarm due a minute ahead.
        params.method = ResidentAlarmService.AlarmParams.METHOD_SET;
        params.type = AlarmManager.RTC_WAKEUP;
        params.triggerTime = System.currentTimeMillis() + 60000;
        message.getContent().putSerializable("params", params);
        Bundle extras = new Bundle();
        // The extra "code" is "c" plus the request code, such as "c6", so the reply shows which
        // alarm came back.
        extras.putString("code", "c" + requestCode);
        message.getContent().putBundle("extras", extras);
        return message;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, int requestCode) {
        // The alarm's req_code is built like the job id: the collapsed descriptor id shifted 16
        // bits left, ORed with the request code.
        int code = CollapsedProcess.getDescriptor().getId() << 16 | requestCode;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each scheduled alarm is matched by the req_code extra in its PendingIntent's saved
            // intent; null is returned if none matches.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("req_code", -1) == code) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void alarmComesBackAndOnlyRegisteredAlarmsSurviveARestart() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        await(() -> ResidentProcess.getInstance().isResidentServer);

        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_REGISTER_ALARM, (short) 5));
        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_REGISTER_ALARM, (short) 6));
        // The two registrations are handled asynchronously, so the test waits until both are
        // scheduled.
        await(() -> alarms.getScheduledAlarms().size() == 2);

        // the alarm comes: system message 302 goes back to the service that asked
        alarms.fireAlarm(alarmFor(alarms, 6));
        await(() -> !ResidentProcessApp.collapsed.withId(ProcessMessage.MESSAGE_ON_ALARM_COME).isEmpty());
        ProcessMessage alarm = ResidentProcessApp.collapsed.withId(ProcessMessage.MESSAGE_ON_ALARM_COME).get(0);
        // The reply goes back to the collapsed process, addressed by its descriptor.
        assertEquals(CollapsedProcess.getDescriptor(), alarm.getTo());
        assertTrue(alarm.containFilter(UpsBizService.class));
        assertEquals(6, ((ResidentAlarmService.AlarmParams) alarm.getContent().getSerializable("params")).requestCode);
        assertEquals("c6", alarm.getContent().getBundle("extras").getString("code"));

        // the fired alarm is done; 5 is unregistered, 6 stays kept
        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_UNREGISTER_ALARM, (short) 5));
        // Alarm 6 was consumed by firing and alarm 5 is now cancelled, so the schedule empties.
        await(() -> alarms.getScheduledAlarms().isEmpty());
        // One stored entry is left, and the restart below replays it.
        assertEquals(1, app.getSharedPreferences("process_resident_ResidentAlarmService", Context.MODE_PRIVATE)
                .getAll().size());

        // the resident process created again sets the kept alarm again, and only that one
        ResidentServiceManager.getInstance().init(ResidentProcess.getInstance(), true);
        // The test waits for exactly the one alarm rebuilt from storage.
        await(() -> alarms.getScheduledAlarms().size() == 1);
        assertNotNull(alarmFor(alarms, 6));
        // The test lets outstanding work finish before counting again, so a late rescheduling of
        // alarm 5 would show up as a second alarm.
        settle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
