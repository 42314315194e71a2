package com.uc.processmodel;

import static com.FendeVo.intl.OtherProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.OtherProcess;
import com.FendeVo.intl.RecordingService;
import com.FendeVo.intl.bgwork.CollapsedIpcService;
import com.FendeVo.intl.bgwork.CollapsedProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Messages between processes, and to the own process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CategoryApp.class)
public class ProcessMessagingTest {

    private static ProcessMessage received(int id) {
        for (ProcessMessage message : RecordingService.received) {
            if (message.getId() == id) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void messageReachesTheOtherProcessesServiceThenTheOwnProcessLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // from the main process: the resident process's IPC service is bound, Android creating it
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(CategoryApp.CATEGORY, (short) 7, null,
                ResidentProcess.getDescriptor());
        message.getContent().putString("k", "v");
        message.putServiceFilter(RecordingService.class);
        ProcessClient.getInstance().sendMessage(message);
        // a second message leaves before the binding comes up (the main looper is not run
        // meanwhile): both go through one binding
        ProcessMessage second = ProcessMessage.obtainBusinessMessage(CategoryApp.CATEGORY, (short) 9, null,
                ResidentProcess.getDescriptor());
        second.putServiceFilter(RecordingService.class);
        ProcessClient.getInstance().sendMessage(second);
        Thread.sleep(200);

        await(() -> received(7) != null && received(9) != null);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        ProcessMessage arrived = received(7);
        assertEquals(CategoryApp.CATEGORY, arrived.getBusinessCategory());
        assertEquals(ProcessMessage.MESSAGE_TYPE_BUSINESS, arrived.getType());
        assertEquals("v", arrived.getContent().getString("k"));
        assertTrue(arrived.containFilter(RecordingService.class));
        assertTrue(OtherProcess.logged("Link to death: null"));

        // this JVM now hosts the resident process, so a message to it is delivered without a binding
        ProcessClient.getInstance().sendMessage(ProcessMessage.obtainBusinessMessage(CategoryApp.CATEGORY,
                (short) 8, null, ResidentProcess.getDescriptor()));
        await(() -> received(8) != null);
        assertTrue(OtherProcess.logged("Dispatch a message from internal."));

        ProcessClient.getInstance().startProcess(CollapsedProcess.getDescriptor());
        assertNotNull(OtherProcess.nextStart(app, CollapsedIpcService.class));
    }
}
