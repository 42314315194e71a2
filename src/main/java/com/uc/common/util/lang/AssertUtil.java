package com.uc.common.util.lang;

import android.util.Log;

/**
 * Reports a broken assumption to the log; the caller goes on.
 */
public class AssertUtil {
    private static final String TAG = "AssertUtil";

    public static void mustNotNull(Object object, String message) {
        if (object == null) {
            fail(message);
        }
    }

    public static void mustOk(boolean ok, String message) {
        if (!ok) {
            fail(message);
        }
    }

    public static void fail(String message) {
        Log.e(TAG, "assert failed: " + message);
    }
}
