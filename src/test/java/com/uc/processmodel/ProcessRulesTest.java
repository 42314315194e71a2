package com.uc.processmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.RecordingService;
import com.FendeVo.intl.bgwork.CollapsedProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The rules of process descriptors and message categories. A class of its own: each test of a
 * class starts the app again while the framework keeps its state, and a binding asked for at this
 * start would never come up for the messaging test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CategoryApp.class)
public class ProcessRulesTest {

    @Test
    public void descriptorsOfOneProcessAreOneKey() {
        ProcessDescriptor again = new ProcessDescriptor.Builder().setId((short) 2).setClzProcess(CollapsedProcess.class).build();
        assertTrue(new HashSet<>(Arrays.asList(CollapsedProcess.getDescriptor())).contains(again));
    }

    @Test
    public void invalidBusinessCategoryIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> ProcessMessage.obtainBusinessMessage(0x4000, (short) 1,
                null, ResidentProcess.getDescriptor()));
        assertThrows(IllegalArgumentException.class, () -> ProcessMessage.obtainBusinessMessage(0, (short) 1,
                null, ResidentProcess.getDescriptor()));
        assertThrows(IllegalArgumentException.class, () -> new RecordingService(ResidentProcess.getInstance(), 0x4000));
        assertEquals(0x3fff, ProcessMessage.fromBundle(ProcessMessage.obtainBusinessMessage(0x3fff, (short) 1,
                null, null).toBundle()).getBusinessCategory());
    }
}
