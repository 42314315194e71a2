/*
 * Pushes one message whose ids, business and payload sit inside an "exts" object, waits for its
 * notification, and checks that the title and the click intent's url and data extras come from
 * that message. The inner "data" is itself a JSON string holding an "extra" object, and the click
 * intent must carry that object written out again as {"k":1}, so the nested string has to be
 * parsed and not passed through as it is.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.FendeVo.intl.CollapsedProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A push message shown on arrival, in the form with its ids and "bus" in "exts".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class ExtsFormShowTest {

    @Test
    public void extsFormMessageIsPostedOnArrival() {
        Collapsed.start();
        Collapsed.push("m200", "{\"title\":\"Match day\",\"text\":\"Kick-off soon\",\"url\":\"https://play.mainsite.example/m/200\","
                + "\"exts\":{\"msgId\":\"m200\",\"bus\":\"WAUP\",\"cmd\":\"ntf\",\"data\":\"{\\\"extra\\\":{\\\"k\\\":1}}\"}}");
        Collapsed.awaitPosted(1);
        Notification notification = Collapsed.posted().get(0);
        assertEquals("Match day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://play.mainsite.example/m/200", click.getStringExtra("url"));
        assertEquals("{\"k\":1}", click.getStringExtra("data"));
    }
}
