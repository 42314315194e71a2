package com.FendeVo.intl;

import org.robolectric.shadows.ShadowApplication;

import com.FendeVo.intl.bgwork.CollapsedIpcService;

/**
 * The app in its resident process; the collapsed process's service is bound as Android would
 * bind it.
 */
public class ResidentProcessApp extends FendeVoApplication {
    public static OtherProcess collapsed;

    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(getPackageName() + ":resident");
        collapsed = new OtherProcess().bind(this, CollapsedIpcService.class);
        super.onCreate();
    }
}
