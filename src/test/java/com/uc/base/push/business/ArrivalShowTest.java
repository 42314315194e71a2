package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;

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
        Collapsed.push("m100", Collapsed.news("m100",
                ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"i100\",\"extra\":{\"room\":7}}"));
        Collapsed.awaitPosted(1);

        Notification notification = Collapsed.posted().get(0);
        assertEquals("Title m100", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text m100", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.PRIORITY_MAX, notification.priority);
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.FendeVo.intent.action.INVOKE", click.getAction());
        assertEquals("https://play.mainsite.example/?entry=mbox-app-notification&m=m100", click.getStringExtra("url"));
        assertEquals("push", click.getStringExtra("caller"));
        assertEquals("{\"room\":7}", click.getStringExtra("data"));
        assertNotNull(notification.deleteIntent);

        OtherProcess.await(() -> Collapsed.states().contains("2,i100"));
        Intent shown = null;
        for (Intent intent : shadowOf(Collapsed.app()).getBroadcastIntents()) {
            if ("com.uc.intent.action.msg.show".equals(intent.getAction())) {
                shown = intent;
            }
        }
        assertEquals("m100", new JSONObject(shown.getStringExtra("body")).getString("msgId"));
    }
}
