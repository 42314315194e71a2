/*
 * Drives a news-form push through the collapsed process in CollapsedProcessApp and checks the
 * posted notification, its click intent, the show broadcast and the kept message state.
 * Collapsed.start creates the IPC service and waits until message 101 reaches the resident side
 * before any push, and Collapsed.push hands a body built by Collapsed.news to UpsBizSdk as the
 * resident process would.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.uc.base.push.business.model.PushSettingModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A push message shown on arrival, in the news form (top-level "bus").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class ArrivalShowTest {

    @Test
    public void waupMessageIsPostedWithItsClickIntent() throws Exception {
        Collapsed.start();
        // The second argument of news is spliced into the JSON; here it adds a data object whose
        // item id shows up in the state and whose extra becomes the click's data extra.
        Collapsed.push("m100", Collapsed.news("m100",
                ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"i100\",\"extra\":{\"room\":7}}"));
        Collapsed.awaitPosted(1);

        Notification notification = Collapsed.posted().get(0);
        assertEquals("Title m100", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text m100", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.PRIORITY_MAX, notification.priority);
        // getSavedIntent returns the Intent the PendingIntent was made from, so its action and
        // extras can be checked.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.FendeVo.intent.action.INVOKE", click.getAction());
        assertEquals("https://play.mainsite.example/?entry=mbox-app-notification&m=m100", click.getStringExtra("url"));
        assertEquals("push", click.getStringExtra("caller"));
        assertEquals("{\"room\":7}", click.getStringExtra("data"));
        assertNotNull(notification.deleteIntent);

        // A shown message is kept as state 2 with its item id; waiting for it also gives the show
        // broadcast time to go out before the loop below looks for it.
        OtherProcess.await(() -> Collapsed.states().contains("2,i100"));
        Intent shown = null;
        // The last broadcast with the show action wins if more than one was sent.
        for (Intent intent : shadowOf(Collapsed.app()).getBroadcastIntents()) {
            if ("com.uc.intent.action.msg.show".equals(intent.getAction())) {
                shown = intent;
            }
        }
        assertEquals("m100", new JSONObject(shown.getStringExtra("body")).getString("msgId"));

        // with one notification slot, each message (a minute after the last show) takes the
        // slot's id and opens its own URL
        PushSettingModel.getInstance().setNotificationLimit(Collapsed.app(), 1);
        // Setting the last show time 61 seconds back, before each push, puts each message more
        // than a minute after the last show.
        PushSettingModel.saveLastShowTime(Collapsed.app(), System.currentTimeMillis() - 61000);
        Collapsed.push("m101", Collapsed.news("m101", ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"i101\"}"));
        OtherProcess.await(() -> Collapsed.states().contains("2,i101"));
        PushSettingModel.saveLastShowTime(Collapsed.app(), System.currentTimeMillis() - 61000);
        Collapsed.push("m102", Collapsed.news("m102", ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"i102\"}"));
        OtherProcess.await(() -> Collapsed.states().contains("2,i102"));
        // With the limit at one, m102 ends up in slot 1030 after m101, so the slot carries m102's
        // text and URL.
        Notification slot = shadowOf(Collapsed.app().getSystemService(NotificationManager.class)).getNotification(1030);
        assertEquals("Text m102", slot.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://play.mainsite.example/?entry=mbox-app-notification&m=m102",
                shadowOf(slot.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
