/*
 * Exercises the pervade message handled by UpsBizService. pervade builds a business message
 * carrying an action, the scene "home" and an optional body, and sends it through ProcessClient;
 * panel collects every broadcast sent with the panel action. The steps run in order: a
 * show-occasion-0 message is pushed and reaches state 1, then show, get-show-time, has-showed,
 * close and click are sent and their broadcasts or state changes awaited. Panel broadcasts are
 * counted from the start, so each step's expected size depends on the steps before it.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.model.PushSettingModel;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The pervade panel's actions (message 411).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class PervadeTest {
    /**
     * Action of the broadcasts that carry replies to the panel; panel filters on it.
     */
    private static final String PANEL = "com.UCMobile.taobao.push";

    private static void pervade(String action, String body) {
        ProcessMessage message = ProcessMessage.obtainBusinessMessage(UpsBizService.ID_PUSH_MSG_PERVADE, null,
                CollapsedProcess.getDescriptor());
        Bundle content = message.getContent();
        content.putString(UpsBizService.PERVADE_ACTION, action);
        content.putString(UpsBizService.PERVADE_SCENE, "home");
        content.putString(UpsBizService.KEY_PUSH_CONTENT, body);
        message.putServiceFilter(UpsBizService.class);
        ProcessClient.getInstance().sendMessage(message);
    }

    /**
     * Scans every broadcast sent so far, not just new ones, so the size grows across the test and
     * indices 0, 1 and 2 are the replies in the order they were sent.
     */
    private static List<Intent> panel() {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(Collapsed.app()).getBroadcastIntents()) {
            if (PANEL.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    @Test
    public void pervadeActionsActAsTheServiceSays() throws Exception {
        Collapsed.start();
        String body = Collapsed.news("p1", ",\"data\":{\"show_occasion\":\"0\",\"item_id\":\"ip1\"}");
        Collapsed.push("p1", body);
        // States read as "state,item_id"; state 1 for ip1 is awaited so the message is stored
        // before the panel asks for it.
        OtherProcess.await(() -> Collapsed.states().contains("1,ip1"));

        // show sends the message's body to the panel, for the scene asked
        pervade(UpsBizService.PERVADE_ACTION_SHOW, null);
        // show replies with a single broadcast whose body is the stored message, so its msgId is
        // p1.
        OtherProcess.await(() -> panel().size() == 1);
        Intent shown = panel().get(0);
        assertTrue(shown.getBooleanExtra("notify_push_pervade", false));
        assertEquals("home", shown.getStringExtra("notify_push_pervade_scene"));
        assertEquals("p1", new JSONObject(shown.getStringExtra("body")).getString("msgId"));

        // get_show_time sends the last show time
        PushSettingModel.saveLastShowTime(Collapsed.app(), 1234L);
        pervade(UpsBizService.PERVADE_ACTION_SETTING_TIME, null);
        OtherProcess.await(() -> panel().size() == 2);
        assertEquals(1234L, panel().get(1).getLongExtra("notify_push_last_show_time", 0));

        // has_showed marks it shown, so it is offered no more
        pervade(UpsBizService.PERVADE_ACTION_HAS_SHOWED, body);
        pervade(UpsBizService.PERVADE_ACTION_SHOW, null);
        // Settling before the count check gives the second show time to act; the count staying at
        // 2 proves it sent nothing.
        OtherProcess.settle();
        assertEquals(2, panel().size());

        // close and click record deleted and clicked
        pervade(UpsBizService.PERVADE_ACTION_CLOSE, body);
        // 4 and 3 are the states recorded for close and click of ip1; neither step posts a
        // notification, as the check below confirms.
        OtherProcess.await(() -> Collapsed.states().contains("4,ip1"));
        pervade(UpsBizService.PERVADE_ACTION_CLICK, body);
        OtherProcess.await(() -> Collapsed.states().contains("3,ip1"));
        assertEquals(0, Collapsed.posted().size());

        // show passes over a message whose window is not open yet, arrived last, to one inside its window
        Collapsed.push("pv-402", Collapsed.news("pv-402", ",\"data\":{\"show_occasion\":\"0\",\"item_id\":\"ipv402\"}"));
        OtherProcess.await(() -> Collapsed.states().contains("1,ipv402"));
        // A show_time one hour ahead puts pv-403's window in the future, even though it arrives
        // after pv-402.
        String inAnHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 3600000));
        Collapsed.push("pv-403", Collapsed.news("pv-403", ",\"data\":{\"show_occasion\":\"0\",\"item_id\":\"ipv403\","
                + "\"show_time\":\"" + inAnHour + "\"}"));
        OtherProcess.await(() -> Collapsed.states().contains("1,ipv403"));
        pervade(UpsBizService.PERVADE_ACTION_SHOW, null);
        OtherProcess.await(() -> panel().size() == 3);
        // The third broadcast carries pv-402, so show passed over the later arrival whose window
        // had not opened yet.
        assertEquals("pv-402", new JSONObject(panel().get(2).getStringExtra("body")).getString("msgId"));
    }
}
