/*
 * Boots MainProcessApp under Robolectric and checks what its start leaves behind. These are the
 * process framework's logger and statistician, the data layer's adapter with its data directory,
 * and the resident process being started and sent two messages in order.
 */
package com.FendeVo.intl;

import static com.FendeVo.intl.OtherProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.uc.com.pushchannel.resident.ResidentIpcService;
import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.base.data.adapter.QuakeAdapter;
import com.uc.base.data.adapter.QuakeAdapterHelper;
import com.uc.processmodel.ProcessClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start in its main process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheFrameworkTheDataLayerAndTheChannel() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProcessClient.getInstance().getLogPrinter() instanceof ProcessLogger);
        assertTrue(ProcessClient.getInstance().getStatistician() instanceof ProcessStatistician);
        assertTrue(QuakeAdapterHelper.getAdapter() instanceof QuakeAdapter);
        // The adapter's data directory must be the application's own dataDir.
        assertEquals(app.getApplicationInfo().dataDir, QuakeAdapterHelper.getAdapter().getDataDir());

        // the resident process is started, and pre-init, then init, reach it
        assertNotNull(OtherProcess.nextStart(app, ResidentIpcService.class));
        // Messages reach the resident process asynchronously, so the test waits for the one with
        // id 6525 before counting. The 6524 message must have arrived exactly once.
        await(() -> !MainProcessApp.resident.withId(6525).isEmpty());
        assertEquals(1, MainProcessApp.resident.withId(6524).size());
        assertEquals(ResidentProcess.getDescriptor(), MainProcessApp.resident.withId(6525).get(0).getTo());
        // The 6524 message must appear earlier in received than the 6525 message, which is
        // addressed to the resident process's descriptor.
        assertTrue(MainProcessApp.resident.received.indexOf(MainProcessApp.resident.withId(6524).get(0))
                < MainProcessApp.resident.received.indexOf(MainProcessApp.resident.withId(6525).get(0)));
    }
}
