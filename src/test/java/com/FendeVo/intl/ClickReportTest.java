/*
 * Runs the app as the resident process under Robolectric. It sends click and dismissal messages as
 * if they came from the collapsed process, then checks through the push register's preferences
 * which reports were recorded.
 */
package com.FendeVo.intl;

import static com.FendeVo.intl.OtherProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.taobao.agoo.TaobaoRegister;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Clicks and dismissals reach the push service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class ClickReportTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The push register's preferences, where the test reads both the device token and the recorded
     * reports.
     */
    private SharedPreferences register() {
        return mApp.getSharedPreferences(TaobaoRegister.PREFS, Context.MODE_PRIVATE);
    }

    private void sendToResident(int id, String msgId) {
        ProcessMessage message = ProcessMessage.obtainBusinessMessage((short) id,
                CollapsedProcess.getDescriptor(), ResidentProcess.getDescriptor());
        // Without a msg_id the message carries no id extra at all, which covers a click with no
        // id.
        if (msgId != null) {
            message.getContent().putString("msg_id", msgId);
        }
        ProcessClient.getInstance().sendMessage(message);
    }

    @Test
    public void clicksAndDismissalsAreReportedToThePushService() {
        // The test sends nothing until the device token has been stored in the register's
        // preferences.
        await(() -> register().contains(TaobaoRegister.KEY_DEVICE_TOKEN));
        sendToResident(6522, "m-7");
        sendToResident(6522, null);
        sendToResident(6523, "m-8");
        // The test waits on the dismissal, the last message sent, and then expects the earlier
        // click to be there as well.
        await(() -> register().contains(TaobaoRegister.PREFIX_DISMISS + "m-8"));
        assertTrue(register().contains(TaobaoRegister.PREFIX_CLICK + "m-7"));
        assertFalse(register().contains(TaobaoRegister.PREFIX_CLICK + "null"));
        // There are three entries: the device token, the click for m-7 and the dismissal for m-8.
        // So the click without an id added nothing under any key.
        assertEquals(3, register().getAll().size());
    }
}
