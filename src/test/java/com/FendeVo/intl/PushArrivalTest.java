/*
 * Drives a push intent into the agoo intent service inside the resident-process app and checks
 * what is passed on to the collapsed process. ResidentProcessApp binds a recording OtherProcess to
 * the collapsed process's IPC service before the app starts, so a forwarded message lands in its
 * received list. The test polls that list with await while the main looper runs, then checks the
 * message's fields and two log lines.
 */
package com.FendeVo.intl;

import static com.FendeVo.intl.OtherProcess.await;
import static com.FendeVo.intl.OtherProcess.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import cn.uc.com.pushchannel.agoo.TaobaoIntentService;
import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.processmodel.ProcessMessage;

import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A push message delivered to the resident process goes on to the collapsed process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class PushArrivalTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageGoesOnToTheCollapsedProcess() {
        // the running-process list lacks this process: the name comes from the fallbacks
        shadowOf(mApp.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        // The extras carry the body, message id and task id that reappear in the forwarded content
        // and in the onMessage log line.
        Intent push = new Intent(mApp, TaobaoIntentService.class)
                .putExtra("body", "{\"bus\":\"WAUP\"}").putExtra("id", "m-1").putExtra("task_id", "t-1");
        Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);

        // The forward is not finished when startCommand returns, so the test polls until a message
        // with id 410 reaches the collapsed process's recording binder.
        await(() -> !ResidentProcessApp.collapsed.withId(410).isEmpty());
        ProcessMessage message = ResidentProcessApp.collapsed.withId(410).get(0);
        assertEquals(CollapsedProcess.getDescriptor(), message.getTo());
        assertEquals("m-1", message.getContent().getString("msgId"));
        assertEquals("{\"bus\":\"WAUP\"}", message.getContent().getString("push_msg"));
        assertEquals("agoo", message.getContent().getString("channel"));
        assertTrue(logged("onMessage:[channel:agoo, msgId:m-1, taskId:t-1, body:{\"bus\":\"WAUP\"}]"));
        // With the running-process list emptied above, the logged name is the bare package name
        // from the fallbacks, not the ":resident" name that ResidentProcessApp set.
        assertTrue(logged("push, TaobaoIntentService:onCreate, processName:" + mApp.getPackageName()));
    }
}
