package com.uc.base.push.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Intent;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.OtherProcess;
import com.FendeVo.intl.bgwork.CollapsedIpcService;
import com.FendeVo.intl.bgwork.CollapsedJobService;
import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Android's and the resident process's part for tests of the collapsed process.
 */
class Collapsed {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android creates the collapsed process's IPC service, which starts the process. */
    static void start() {
        Robolectric.buildService(CollapsedIpcService.class).create();
        OtherProcess.await(() -> !com.FendeVo.intl.CollapsedProcessApp.resident.withId(101).isEmpty());
    }

    /** A push message as the resident process hands it on. */
    static void push(String msgId, String body) {
        UpsBizSdk.onMessage(msgId, body, "agoo", CollapsedProcess.getDescriptor());
    }

    static List<Notification> posted() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static void awaitPosted(int count) {
        OtherProcess.await(() -> posted().size() == count);
    }

    /** Waits for the business to handle what it was sent, then checks nothing more was posted. */
    static void settlePosted(int count) {
        OtherProcess.settle();
        org.junit.Assert.assertEquals(count, posted().size());
    }

    /** The resident process forwards a broadcast the business asked for. */
    static void broadcast(Intent intent) {
        ProcessMessage message = ProcessMessage.obtainSystemMessage(ProcessMessage.MESSAGE_ON_RECEIVED_BROADCAST,
                ResidentProcess.getDescriptor(), CollapsedProcess.getDescriptor());
        message.getContent().putParcelable("intent", intent);
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    /** Android runs the collapsed process's job that is pending in the JobScheduler. */
    static void runJob(JobInfo job) {
        Robolectric.buildService(CollapsedJobService.class).create().get().onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    /** The kept message states, "state,itemId" joined by "|". */
    static String states() {
        return PushSettingModel.getMsgState(app());
    }

    static String news(String id, String extraFields) {
        return "{\"bus\":\"WAUP\",\"msgId\":\"" + id + "\",\"pushMsgId\":\"" + id + "\",\"title\":\"Title " + id
                + "\",\"text\":\"Text " + id + "\",\"url\":\"https://play.mainsite.example/?entry=mbox-app-notification&m="
                + id + "\",\"style\":\"1\"" + extraFields + "}";
    }
}
