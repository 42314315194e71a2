package com.uc.base.push.business;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.PowerManager;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.model.PushSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Removing a notification and clicking it update the message's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class DeleteClickTest {

    @Test
    public void deleteAndClickAreRecorded() throws Exception {
        // shown while the screen is off, the message is kept to be shown again
        shadowOf(Collapsed.app().getSystemService(PowerManager.class)).setIsInteractive(false);
        Collapsed.start();
        String body = Collapsed.news("d1", ",\"data\":{\"show_occasion\":\"1\",\"item_id\":\"id1\"}");
        Collapsed.push("d1", body);
        Collapsed.awaitPosted(1);
        OtherProcess.await(() -> PushSettingModel.getWillOpenMsgIds(Collapsed.app()).contains("d1"));

        // a click, as the main screen reports it, records it clicked and stops the redisplay
        UpsBizSdk.statClick(body, 1, 1, CollapsedProcess.getDescriptor());
        OtherProcess.await(() -> Collapsed.states().contains("3,id1"));
        assertFalse(PushSettingModel.getWillOpenMsgIds(Collapsed.app()).contains("d1"));

        // the user swipes it away: its delete intent reaches UpsBizReceiver
        Notification notification = Collapsed.posted().get(0);
        notification.deleteIntent.send();
        OtherProcess.await(() -> Collapsed.states().contains("4,id1"));
    }
}
