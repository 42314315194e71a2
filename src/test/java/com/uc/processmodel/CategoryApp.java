package com.uc.processmodel;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.FendeVoApplication;
import com.FendeVo.intl.RecordingService;

/**
 * The app in its main process, with a business of category 0x2345 in the resident process.
 */
public class CategoryApp extends FendeVoApplication {
    static final int CATEGORY = 0x2345;

    @Override
    public void onCreate() {
        ResidentProcess.getInstance().addCacheBusinessService(new RecordingService(ResidentProcess.getInstance(), CATEGORY));
        super.onCreate();
    }
}
