/*
 * Pushes two messages: o1 is due on arrival but its end time lies a minute in the past, and c1
 * waits for scene 3. Before the screen comes on, the states read 5 for io1 and 1 for ic1 and
 * nothing is posted. After a screen-on broadcast, c1 is posted and its state becomes 2, while io1
 * stays at 5.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A scene message waits for its scene; a message past its end is dropped as overdue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class SceneShowTest {

    @Test
    public void sceneMessageIsShownOnScreenOnAndOverdueOneDropped() {
        // The same pattern as the message time fields; Locale.ENGLISH keeps the digits ASCII
        // whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Collapsed.start();
        Collapsed.push("o1", Collapsed.news("o1", ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"io1\",\"show_end_time\":\""
                + format.format(new Date(System.currentTimeMillis() - 60000)) + "\"}"));
        Collapsed.push("c1", Collapsed.news("c1", ",\"data\":{\"show_occasion\":\"3\",\"scence\":\"3\",\"item_id\":\"ic1\"}"));
        // equals rather than contains, so the order io1 then ic1 and the absence of any other
        // entry are checked too.
        OtherProcess.await(() -> Collapsed.states().equals("5,io1|1,ic1"));
        // Nothing posted here shows that the overdue on-arrival message was dropped rather than
        // shown.
        Collapsed.settlePosted(0);

        // the screen comes on: the resident process forwards the broadcast
        Collapsed.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Collapsed.awaitPosted(1);
        assertEquals("Title c1", Collapsed.posted().get(0).extras.getCharSequence("android.title").toString());
        OtherProcess.await(() -> Collapsed.states().equals("5,io1|2,ic1"));
    }
}
