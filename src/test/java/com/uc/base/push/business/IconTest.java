package com.uc.base.push.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.FendeVo.intl.CollapsedProcessApp;
import com.FendeVo.intl.OtherProcess;
import com.uc.base.push.business.model.PushBizConstDef;
import com.uc.base.push.business.model.PushSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * Message icons: downloaded once from their server, cached, used, and deleted when no pending
 * message needs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollapsedProcessApp.class)
public class IconTest {

    private static int cached() {
        String[] files = new File(Collapsed.app().getFilesDir(), PushBizConstDef.ICON_PATH).list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void iconIsDownloadedOnceCachedAndCleanedUp() throws Exception {
        try (IconServer server = new IconServer()) {
            Collapsed.start();
            String banner = ",\"style\":\"5\",\"icon\":\"" + server.url("a") + "\",\"data\":{\"show_occasion\":\"1\"";
            Collapsed.push("i1", Collapsed.news("i1", banner + "}"));
            Collapsed.awaitPosted(1);
            assertEquals(R.layout.notification_banner, Collapsed.posted().get(0).contentView.getLayoutId());
            assertEquals(1, server.requests.get());
            assertEquals(1, cached());

            // shown again (forced), the same icon comes from the cache
            Collapsed.push("i2", Collapsed.news("i2", banner + ",\"forceShow\":\"1\"}"));
            Collapsed.awaitPosted(2);
            assertEquals(1, server.requests.get());

            // on Wi-Fi, with downloads allowed there, a pending message's icon is fetched ahead
            shadowOf(Collapsed.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            PushSettingModel.getInstance().setDownloadLargeIconAccessPoint(Collapsed.app(), "wifi");
            Collapsed.push("i3", Collapsed.news("i3", ",\"icon\":\"" + server.url("b")
                    + "\",\"data\":{\"show_occasion\":\"3\",\"scence\":\"4\"}}"));
            OtherProcess.await(() -> cached() == 2);

            // twenty minutes on, the screen comes on: the shown messages' icon goes, the pending one's stays
            PushSettingModel.saveLastShowTime(Collapsed.app(), System.currentTimeMillis() - 20 * 60000);
            Collapsed.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
            OtherProcess.await(() -> cached() == 1);
            assertEquals(2, server.requests.get());
        }
    }
}
