/*
 * Stores and reads long settings in the private channel_setting preferences file.
 */
package cn.uc.com.pushchannel.core.utils;

import android.content.Context;

/**
 * The channel's settings, kept in the app's preferences.
 */
public class SettingModel {
    private static final String SP_NAME = "channel_setting";

    public static void saveSetting(Context context, String key, long value) {
        // commit writes synchronously, so the value is on disk when this returns.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLongSetting(Context context, String key) {
        // A key that was never saved reads as 0.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }
}
