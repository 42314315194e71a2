/*
 * Forwards each log call to the android.util.Log method of the same level, passing tag and message
 * through unchanged. Nothing is filtered here, so every level reaches the system log, verbose
 * included.
 */
package com.uc.base.push.business.core.impl;

import android.util.Log;

import com.uc.base.push.business.delegate.ILogDelegate;

/**
 * Writes the push business's log to the Android log.
 */
public class DefaultLoger implements ILogDelegate {

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
