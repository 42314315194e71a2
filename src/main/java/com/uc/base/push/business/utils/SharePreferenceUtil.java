/*
 * Hands out key-value stores through a pluggable factory. After init installs a factory,
 * getSharedPreference delegates to it. Before any init, or after destroy, it falls back to a
 * wrapper over the platform SharedPreferences opened in private mode. The factory is one static
 * field shared by all callers.
 */
package com.uc.base.push.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.base.push.business.delegate.ISharePreferenceFactory;
import com.uc.base.push.business.delegate.ISharedPreference;

public class SharePreferenceUtil {

    private static ISharePreferenceFactory sSharePreferenceFactory;

    public static void init(ISharePreferenceFactory sharePreferenceFactory) {
        sSharePreferenceFactory = sharePreferenceFactory;
    }

    public static void destroy() {
        sSharePreferenceFactory = null;
    }

    public static ISharedPreference getSharedPreference(Context context, String name) {
        // The check runs on every call, so a factory installed or cleared later takes effect on
        // the next lookup. Each fallback call builds a new wrapper.
        if (sSharePreferenceFactory == null) {
            return new SharedPreferenceImpl(context, name);
        }
        return sSharePreferenceFactory.getSharePreference(context, name);
    }

    /**
     * Each put or remove opens its own editor and calls apply(). That updates the in-memory values
     * at once and writes to disk asynchronously, so a failed disk write is not reported to the
     * caller.
     */
    private static class SharedPreferenceImpl implements ISharedPreference {

        private SharedPreferences mSharedPreferences;

        public SharedPreferenceImpl(Context context, String name) {
            mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public boolean getBooleanValue(String key, boolean defaultValue) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException instead of returning the default; the same holds for the other
            // getters.
            return mSharedPreferences.getBoolean(key, defaultValue);
        }

        @Override
        public void putBooleanValue(String key, boolean value) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        @Override
        public String getStringValue(String key, String defaultValue) {
            return mSharedPreferences.getString(key, defaultValue);
        }

        @Override
        public void putStringValue(String key, String value) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }

        @Override
        public int getIntValue(String key, int defaultValue) {
            return mSharedPreferences.getInt(key, defaultValue);
        }

        @Override
        public void putIntValue(String key, int value) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }

        @Override
        public long getLongValue(String key, long defaultValue) {
            return mSharedPreferences.getLong(key, defaultValue);
        }

        @Override
        public void putLongValue(String key, long value) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }

        @Override
        public void removeValue(String key) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
