package com.uc.base.data.adapter;

import com.uc.base.data.service.DataService;

public interface IEncryptProtocolUpgradeAdapter {
    int getMaxEncryptProtocolVersion();

    boolean needSaveToOldEncryptProtocolVersionFile();

    boolean forceLoadLatestModifiedFile();

    /**
     * Opens the data service over this data dir with the app's encryption.
     */
    DataService openDataService(String dataDir, boolean allowReset);
}
