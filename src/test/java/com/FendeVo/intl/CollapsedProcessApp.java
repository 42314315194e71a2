package com.FendeVo.intl;

import org.robolectric.shadows.ShadowApplication;

import cn.uc.com.pushchannel.resident.ResidentIpcService;

/**
 * The app in its collapsed process; the resident process's service is bound as Android would
 * bind it.
 */
public class CollapsedProcessApp extends FendeVoApplication {
    public static OtherProcess resident;

    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(getPackageName() + ":collapsed");
        resident = new OtherProcess().bind(this, ResidentIpcService.class);
        super.onCreate();
    }
}
