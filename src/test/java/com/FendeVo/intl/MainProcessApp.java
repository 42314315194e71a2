package com.FendeVo.intl;

import cn.uc.com.pushchannel.resident.ResidentIpcService;

import com.FendeVo.intl.bgwork.CollapsedIpcService;

/**
 * The app in its main process, with the other processes' services bound as Android would bind
 * them.
 */
public class MainProcessApp extends FendeVoApplication {
    public static OtherProcess resident;
    public static OtherProcess collapsed;

    @Override
    public void onCreate() {
        resident = new OtherProcess().bind(this, ResidentIpcService.class);
        collapsed = new OtherProcess().bind(this, CollapsedIpcService.class);
        super.onCreate();
    }
}
