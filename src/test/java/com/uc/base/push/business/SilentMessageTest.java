/*
 * Counts arrivals through the stored last-arrive-notification count. A SILENT_IGNORE message and a
 * news message flagged silent each raise the count by one without posting anything. A repeated
 * msgId, a body that is not JSON and a message of an unknown business leave the count at 2 and
 * post nothing.
 */
package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.uc.base.push.business.model.PushSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Messages that are counted but not shown, and those that are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class SilentMessageTest {

    private static int arrived() {
        // The value is read through getAll and turned into a string before parseInt, so it is read
        // the same way whether it was stored as an int or a string; a missing entry counts as 0.
        Object count = Collapsed.app().getSharedPreferences("6DE0D1F22C3E79FE2BC59D0C73440091", Context.MODE_PRIVATE)
                .getAll().get(PushSettingModel.KEY_LAST_ARRIVE_NOTIFICATION_COUNT);
        return count == null ? 0 : Integer.parseInt(count.toString());
    }

    private static void pushAndSettle(String id, String body) {
        Collapsed.push(id, body);
        // Settling after each push lets every message be handled before the next arrives, so the
        // repeated s1 meets the first one already recorded.
        OtherProcess.settle();
    }

    @Test
    public void silentMessagesAreCountedNotShownAndOthersDropped() {
        Collapsed.start();
        pushAndSettle("s1", "{\"bus\":\"SILENT_IGNORE\",\"msgId\":\"s1\",\"pushMsgId\":\"s1\"}");
        OtherProcess.await(() -> arrived() == 1);
        pushAndSettle("s2", Collapsed.news("s2", ",\"data\":{\"silent\":\"1\",\"show_occasion\":\"1\"}"));
        OtherProcess.await(() -> arrived() == 2);

        // a duplicate, a message that is not JSON and one of no known business are dropped
        pushAndSettle("s1", "{\"bus\":\"SILENT_IGNORE\",\"msgId\":\"s1\",\"pushMsgId\":\"s1\"}");
        pushAndSettle("x1", "not json");
        pushAndSettle("x2", "{\"bus\":\"OTHER\",\"msgId\":\"x2\",\"title\":\"t\",\"text\":\"t\"}");
        // Checked after all three drops: any one of them being counted would make the total 3 or
        // more.
        assertEquals(2, arrived());
        assertEquals(0, Collapsed.posted().size());
    }
}
