package com.uc.base.push.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.uc.base.push.business.core.impl.DefaultPushMsgModel;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The limits on showing: a minute between shows, the daily count, the notification switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class LimitTest {
    private static final String ON_ARRIVAL = ",\"data\":{\"show_occasion\":\"1\"}";

    /** As if the last show was this long ago. */
    private static void lastShownAgo(long millis) {
        PushSettingModel.saveLastShowTime(Collapsed.app(), System.currentTimeMillis() - millis);
    }

    @Test
    public void showsAreSpacedCountedAndSwitchedOff() {
        Collapsed.start();
        Collapsed.push("l1", Collapsed.news("l1", ON_ARRIVAL));
        Collapsed.awaitPosted(1);

        // a second show within a minute waits, kept pending
        Collapsed.push("l2", Collapsed.news("l2", ON_ARRIVAL));
        OtherProcess.await(() -> new DefaultPushMsgModel().loadMsgList(PushBizConstDef.DATA_PUSH_NOTIFY_DATA)
                .toString().contains("\"l2\""));
        Collapsed.settlePosted(1);

        // the day's limit of one show holds
        PushSettingModel.getInstance().setShowMessageCountLimit(Collapsed.app(), 1);
        lastShownAgo(61000);
        Collapsed.push("l3", Collapsed.news("l3", ON_ARRIVAL));
        Collapsed.settlePosted(1);

        // with notifications switched off nothing is shown; switched on again, the next one is
        PushSettingModel.getInstance().setShowMessageCountLimit(Collapsed.app(), 0);
        shadowOf(Collapsed.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Collapsed.push("l4", Collapsed.news("l4", ON_ARRIVAL));
        Collapsed.settlePosted(1);
        shadowOf(Collapsed.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        Collapsed.push("l5", Collapsed.news("l5", ON_ARRIVAL));
        Collapsed.awaitPosted(2);
        assertTrue(Collapsed.posted().stream().anyMatch(
                notification -> "Title l5".equals(notification.extras.getCharSequence("android.title").toString())));
    }
}
