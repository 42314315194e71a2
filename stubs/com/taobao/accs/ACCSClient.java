/*
 * Stand-in for the push service SDK (com.taobao.accs), which no registry serves and whose server can't be
 * had here. Init keeps the configuration; no connection is opened.
 */
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {
    private static AccsClientConfig sConfig;

    public static void init(Context context, AccsClientConfig config) throws AccsException {
        if (config == null || config.getAppKey() == null || config.getAppKey().length() == 0) {
            throw new AccsException("appkey is empty");
        }
        sConfig = config;
    }

    public static AccsClientConfig getConfig() {
        return sConfig;
    }
}
