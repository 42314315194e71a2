/*
 * Stand-in for the push service SDK (org.android.agoo.common), which no registry serves and whose server can't be
 * had here. The daemon-server flag, kept in preferences.
 */
package org.android.agoo.common;

import android.content.Context;

public class Config {
    private static final String PREFS = "agoo_config";
    private static final String KEY_DAEMON = "daemon_server";

    public static boolean isEnableDaemonServer(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DAEMON, true);
    }

    public static void setDaemonServerFlag(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DAEMON, enable).commit();
    }
}
