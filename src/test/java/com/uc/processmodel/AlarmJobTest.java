/*
 * The test registers a repeating alarm through ProcessClient and checks that it becomes a pending
 * JobScheduler job for ResidentJobService. It then starts that job by hand and waits for
 * RecordingService to record the alarm-come message with the original params and extras. Finally
 * it checks that the next run is pending one interval later, and that unregistering removes the
 * job.
 */
package com.uc.processmodel;

import static com.FendeVo.intl.OtherProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Bundle;

import cn.uc.com.pushchannel.resident.ResidentJobService;
import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.RecordingService;
import com.FendeVo.intl.ResidentProcessApp;
import com.uc.processmodel.residentservices.ResidentAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An alarm on API 26 and later: a job on the caller's own job service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class AlarmJobTest {

    /**
     * Returns the first recorded message with the alarm-come id, or null while none has arrived;
     * await polls it until it gives a message.
     */
    private static ProcessMessage alarmCome() {
        for (ProcessMessage message : RecordingService.received) {
            if (message.getId() == ProcessMessage.MESSAGE_ON_ALARM_COME) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void repeatingAlarmRunsAsAJobUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The alarm is registered only once this process reports itself as the resident server.
        await(() -> ResidentProcess.getInstance().isResidentServer);

        ResidentAlarmService.AlarmParams params = new ResidentAlarmService.AlarmParams();
        params.requestCode = 7;
        params.method = ResidentAlarmService.AlarmParams.METHOD_SET_REPEAT;
        params.repeatInterval = 60000;
        params.triggerTime = System.currentTimeMillis() + 1000;
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ProcessClient.getInstance().registerAlarm(params, ResidentProcess.getDescriptor(), RecordingService.class, extras);

        // The shift binds tighter than the OR, so the job id is the descriptor id in the high 16
        // bits and the request code in the low ones; with an id of 1 this would be 65536 | 7 =
        // 65543. A request code above 0xffff would overlap the descriptor bits.
        int jobId = ResidentProcess.getDescriptor().getId() << 16 | 7;
        JobInfo job = scheduler.getPendingJob(jobId);
        assertEquals(ResidentJobService.class.getName(), job.getService().getClassName());

        // Android runs the job on the process's job service
        ResidentJobService service = Robolectric.buildService(ResidentJobService.class).create().get();
        // Only the job id and the pending job's extras carry meaning here; the other constructor
        // arguments are null, zero or false.
        service.onStartJob(new JobParameters(null, null, jobId, job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        await(() -> alarmCome() != null);
        ProcessMessage alarm = alarmCome();
        // The AlarmParams given to registerAlarm come back serialized under "params", and the
        // extras Bundle comes back under "extras".
        assertEquals(7, ((ResidentAlarmService.AlarmParams) alarm.getContent().getSerializable("params")).requestCode);
        assertEquals("v", alarm.getContent().getBundle("extras").getString("k"));

        // the next one is scheduled, an interval later
        assertEquals(60000, scheduler.getPendingJob(jobId).getMinLatencyMillis());

        // The request code is passed as a short; 7 here matches the int 7 used when registering,
        // so the job id computed above is the one that must vanish.
        ProcessClient.getInstance().unregisterAlarm(ResidentProcess.getDescriptor(), RecordingService.class, (short) 7);
        assertNull(scheduler.getPendingJob(jobId));
    }
}
