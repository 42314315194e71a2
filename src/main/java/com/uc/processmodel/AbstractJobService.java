/*
 * JobScheduler entry point that turns a scheduled job into an alarm-come system message for a
 * named service, and reschedules repeating jobs. Job extras carry the target service name, an
 * optional expected trigger time, a serialized extras bundle, alarm params as JSON and repeat
 * settings, all under the KEY_SRC_* keys. On creation the service binds to its process, which
 * registers as callback and is told of the creation. onStartJob then records statistics, builds
 * the message, sends it through ProcessClient and, for repeat jobs with a positive interval,
 * schedules the same job again.
 */
package com.uc.processmodel;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.uc.processmodel.residentservices.ResidentAlarmService;
import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;
import com.uc.processmodel.utils.Utils;

import java.util.Locale;

public abstract class AbstractJobService extends JobService {
    public final static String KEY_SRC_SERVICE = "src_service";
    public final static String KEY_SRC_ALARM_PARAM = "src_alarm_param";
    public final static String KEY_SRC_TRIGGER_TIME = "src_trigger_tm";
    public final static String KEY_SRC_EXTRAS = "src_extras";
    public final static String KEY_SRC_TRIGGER_REPEAT = "src_trigger_repeat";
    public final static String KEY_SRC_TRIGGER_INTERVAL = "src_trigger_interval";

    /**
     * These are values of the KEY_SRC_TRIGGER_REPEAT extra; any value other than
     * SRC_TRIGGER_REPEAT counts as a single trigger.
     */
    public final static int SRC_TRIGGER_SINGLE = 0;
    public final static int SRC_TRIGGER_REPEAT = 1;

    //用于监听Service创建情况
    private IComponentCallback mComponentCallback;

    private static final String TAG = "process_jobservice";
    
    public void setCallback(IComponentCallback componentCallback){
        mComponentCallback = componentCallback;
    }

    @Override
    public void onCreate() {
        // Binding installs the process as mComponentCallback, so the creation report below reaches
        // it.
        getProcess().bindJobService(this);
        super.onCreate();
        if(mComponentCallback != null){
            mComponentCallback.onComponentCreate(new ComponentName(this, getClass()), false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();

        PersistableBundle bundle = params.getExtras();
        // A job with a negative id or no target service name is rejected here and is never
        // rescheduled.
        if(jobId < 0 || bundle.getString(KEY_SRC_SERVICE) == null){
            Logger.e(TAG, "An invalid job start: " + jobId);
            return false;
        }

        String serviceName = bundle.getString(KEY_SRC_SERVICE);
        // This is -1 when no expected time was stored, which skips the delay statistic below.
        long trigger = bundle.getLong(KEY_SRC_TRIGGER_TIME, -1);

        int repeat = bundle.getInt(KEY_SRC_TRIGGER_REPEAT, SRC_TRIGGER_SINGLE);

        boolean isRepeat = repeat == SRC_TRIGGER_REPEAT;

        //需要注意的是onStartJob运行在UI线程中，打点只做内存操作，请务必不要再加其他操作。
        Statistician.statAlarmRcv(jobId, getProcess().getProcessDescriptor().getProcessClzName(), serviceName);

        // Delay is now minus expected trigger; for example, expected 1000 and run at 1500 records
        // 500 ms.
        if(trigger > 0){
            long now = System.currentTimeMillis();
            Statistician.statAlarmRcvError(jobId, getProcess().getProcessDescriptor().getProcessClzName(), serviceName, (now - trigger));
            Logger.i(TAG, String.format(Locale.ENGLISH, "Job need trigger at %d, actually trigger at %d", trigger, now));
        }

        // An alarm-come system message. The service name is added as its service filter.
        ProcessMessage message = ProcessMessage.obtainSystemMessage(ProcessMessage.MESSAGE_ON_ALARM_COME, null, null);
        message.putServiceFilter(serviceName);

        String extrasStr = bundle.getString(KEY_SRC_EXTRAS);
        Bundle extras;

        if(extrasStr != null){
            extras = Utils.stringToBundle(extrasStr);
            message.getContent().putBundle("extras", extras);
        }

        ResidentAlarmService.AlarmParams alarmParams = new ResidentAlarmService.AlarmParams();
        // The alarm params are always attached, even when no JSON string was stored in the extras.
        alarmParams.fromJsonString(bundle.getString(KEY_SRC_ALARM_PARAM));
        message.getContent().putSerializable("params", alarmParams);

        ProcessClient.getInstance().sendMessage(message);

        Logger.i(TAG, "Job has notified: " + jobId);

        // The next run reuses the same job id and extras, so the chain continues; a missing or
        // non-positive interval ends it.
        if(isRepeat){
            long interval = bundle.getLong(KEY_SRC_TRIGGER_INTERVAL, -1);
            if(interval > 0){
                scheduleLaterJob(jobId, bundle, interval);
            }
        }

        // False tells the system this job has no pending background work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to retry a stopped job.
        return false;
    }

    private void scheduleLaterJob(int jobId, PersistableBundle bundle, long interval){
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, getClass()));
        // Equal latency and deadline request a run no sooner and no later than interval ms after
        // scheduling; for example, 60000 gives a one-minute period.
        builder.setOverrideDeadline(interval);
        builder.setMinimumLatency(interval);
        builder.setExtras(bundle);
        JobInfo jobInfo = builder.build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if(jobInfo == null || jobScheduler == null){
            Logger.e(TAG, "Schedule later job failed, because scheduler or job info is null");
        }else{
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public void onDestroy() {
        if(mComponentCallback != null){
            mComponentCallback.onComponentDestroy(new ComponentName(getApplicationContext(), getClass()), false);
        }
        super.onDestroy();
    }


    /**
     * 获取进程对象，进行Service与进程对象间对象的关联
     *
     * @return AbstractProcess 返回进程对象
     */
    protected abstract AbstractProcess getProcess();
}
