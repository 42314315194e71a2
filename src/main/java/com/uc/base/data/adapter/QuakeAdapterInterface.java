/*
 * Base class the app extends to give the data layer its directory, encryption protocol adapter,
 * system language and error callbacks; the encrypt factory and debug level are plain settable
 * fields.
 */
package com.uc.base.data.adapter;

import com.uc.base.data.core.encrypt.IQuakeEncryptFactory;

/**
 * What the app hands the data layer: its data dir, its encryption and its error hooks.
 */
public abstract class QuakeAdapterInterface {
    private IQuakeEncryptFactory mEncryptFactory;
    private int mDebugInfoOutputLevel;

    public void setEncryptFactory(IQuakeEncryptFactory encryptFactory) {
        mEncryptFactory = encryptFactory;
    }

    /**
     * Null until setEncryptFactory runs; DataService then finds no handler and saves entries
     * unencrypted.
     */
    public IQuakeEncryptFactory getEncryptFactory() {
        return mEncryptFactory;
    }

    public void setDebugInfoOutputLevel(int level) {
        mDebugInfoOutputLevel = level;
    }

    public abstract IEncryptProtocolUpgradeAdapter getEncryptProtocolUpgradeAdapter();

    public abstract String getDataDir();

    public abstract void assertFail(String errMsg);

    public abstract void assertFail(String errMsg, byte[] commitStatData);

    public abstract void onException(Throwable throwable);

    public abstract String getSystemSettingLang();
}
