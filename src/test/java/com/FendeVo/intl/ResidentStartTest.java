package com.FendeVo.intl;

import static com.FendeVo.intl.OtherProcess.await;
import static com.FendeVo.intl.OtherProcess.logged;
import static com.FendeVo.intl.OtherProcess.nextStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.uc.com.pushchannel.agoo.TaobaoRebindService;
import cn.uc.com.pushchannel.core.utils.FileFlags;
import cn.uc.com.pushchannel.resident.ResidentIpcService;
import cn.uc.com.pushchannel.shell.PushChannelSdk;

import com.taobao.accs.ACCSClient;
import com.taobao.agoo.TaobaoRegister;
import com.ut.device.UTDevice;

import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The push channel at the resident process's start: registration, alias, refresh and stats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class ResidentStartTest {
    private static final String BOUND_FLAG = "FCCBD7E9F979AAEE181ABE64A78727CE";

    private final Application mApp = RuntimeEnvironment.getApplication();

    private SharedPreferences register() {
        return mApp.getSharedPreferences(TaobaoRegister.PREFS, Context.MODE_PRIVATE);
    }

    private void awake() {
        Robolectric.buildService(ResidentIpcService.class, new Intent(mApp, ResidentIpcService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void residentProcessRegistersBindsTheAliasAndRefreshes() {
        // pre-init at the process's start registers the channel with the app's params
        await(() -> register().contains(TaobaoRegister.KEY_DEVICE_TOKEN));
        assertEquals(mApp.getString(R.string.agoo_app_key), ACCSClient.getConfig().getAppKey());
        assertFalse(FileFlags.getFlag(BOUND_FLAG));

        // init, as the main process sends it, starts the rebind service, which binds the device id
        PushChannelSdk.initilize(mApp);
        OtherProcess.await(() -> shadowOf(mApp).peekNextStartedService() != null
                && nextStart(mApp, TaobaoRebindService.class) != null);
        Robolectric.buildService(TaobaoRebindService.class, new Intent(mApp, TaobaoRebindService.class))
                .create().startCommand(0, 1);
        await(() -> FileFlags.getFlag(BOUND_FLAG));
        assertEquals(UTDevice.getUtdid(mApp), register().getString(TaobaoRegister.KEY_ALIAS, null));

        // the first awake forces a bind, a second within the hour doesn't
        awake();
        await(() -> nextStart(mApp, TaobaoRebindService.class) != null);
        awake();
        await(() -> logged("AgooChannelService:refresh end") && ShadowLog.getLogsForTag("channel_agoo").stream()
                .filter(item -> item.msg.equals("AgooChannelService:refresh end")).count() == 2);
        assertNull(nextStart(mApp, TaobaoRebindService.class));

        // stats: the awake and the alive heartbeat reach the app's delegate
        assertTrue(logged("stat: action=awake"));
        assertTrue(logged("stat: action=alive"));
    }
}
