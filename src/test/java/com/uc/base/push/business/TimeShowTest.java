/*
 * Pushes a message with show occasion -1 and a show time about two seconds ahead, then checks that
 * nothing is posted yet. It finds the scheduled job that carries the message, waits until the show
 * time has passed, and runs the job by hand, which must post the message.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message with a show time is kept until its delay alarm comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class TimeShowTest {

    @Test
    public void timeMessageIsShownByItsDelayAlarm() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Rounded down to a whole second before adding 2, because the format drops milliseconds:
        // at 1,000,700 ms this gives 1,002,000, so the stored time and showTime match exactly.
        long showTime = (System.currentTimeMillis() / 1000 + 2) * 1000;
        Collapsed.start();
        // "tm-alpha" has default notification id 362588918, whose bit 15 is set
        Collapsed.push("tm-alpha", Collapsed.news("tm-alpha", ",\"data\":{\"show_occasion\":\"-1\",\"show_time\":\""
                + format.format(new Date(showTime)) + "\",\"show_end_time\":\""
                + format.format(new Date(showTime + 3600000)) + "\"}"));
        Collapsed.settlePosted(0);

        // the delay alarm is a job of the collapsed process carrying the message
        JobScheduler scheduler = Collapsed.app().getSystemService(JobScheduler.class);
        OtherProcess.await(() -> delayJob(scheduler) != null);
        JobInfo job = delayJob(scheduler);
        // 100 ms past showTime, so the job runs only once the show time has clearly passed.
        long end = showTime + 100;
        OtherProcess.await(() -> System.currentTimeMillis() > end);
        // The job is run directly instead of waiting for the scheduler to start it.
        Collapsed.runJob(job);
        Collapsed.awaitPosted(1);
        assertEquals("Title tm-alpha", Collapsed.posted().get(0).extras.getCharSequence("android.title").toString());
    }

    /**
     * The first pending job whose extras hold a src_extras string is taken as the delay job; it
     * returns null while none is scheduled, which the await above polls on.
     */
    private static JobInfo delayJob(JobScheduler scheduler) {
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            String extras = job.getExtras().getString("src_extras");
            if (extras != null) {
                return job;
            }
        }
        return null;
    }
}
