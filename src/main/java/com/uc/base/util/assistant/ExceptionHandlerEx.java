/*
 * Static relay for exceptions. Once a host sets an IExceptionHandler, every call is passed to it.
 * Before that, fatal exceptions log at error level, silent ones at warning level, and the title is
 * built here.
 */
package com.uc.base.util.assistant;

import android.util.Log;

import com.uc.browser.entry.IExceptionHandler;

/**
 * Hands reported exceptions to the handler the host sets, and logs them when none is set.
 */
public class ExceptionHandlerEx {
    private static final String TAG = "ExceptionHandlerEx";
    private static IExceptionHandler sAdapter;

    public static void setExceptionHandlerAdapter(IExceptionHandler adapter) {
        sAdapter = adapter;
    }

    public static void processFatalException(Throwable th) {
        if (sAdapter != null) {
            sAdapter.processFatalException(th);
        } else {
            Log.e(TAG, "fatal exception", th);
        }
    }

    public static void processSilentException(Throwable th) {
        if (sAdapter != null) {
            sAdapter.processSilentException(th);
        } else {
            Log.w(TAG, "silent exception", th);
        }
    }

    public static String extractTitleFromException(Throwable th) {
        if (sAdapter != null) {
            return sAdapter.extractTitleFromException(th);
        }
        // The fallback title is the class name, a colon and the message, e.g.
        // "java.io.IOException: closed"; a null message prints as "null".
        return th == null ? null : th.getClass().getName() + ": " + th.getMessage();
    }
}
