package com.FendeVo.intl;

import org.robolectric.shadows.ShadowApplication;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.bgwork.CollapsedIpcService;

/**
 * The app in its resident process, with a recording business service; the collapsed process's
 * service is bound as Android would bind it.
 */
public class ResidentProcessApp extends FendeVoApplication {
    public static OtherProcess collapsed;

    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(getPackageName() + ":resident");
        collapsed = new OtherProcess().bind(this, CollapsedIpcService.class);
        ResidentProcess.getInstance().addCacheBusinessService(new RecordingService(ResidentProcess.getInstance()));
        super.onCreate();
    }
}
