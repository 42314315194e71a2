/*
 * Forwards log calls to the delegate installed by init; before init runs or after destroy, every
 * level call is dropped without output.
 */
package com.uc.base.push.business.adapter;

import com.uc.base.push.business.delegate.ILogDelegate;

public class PushLog {
    private static ILogDelegate mLogDelegate;

    /**
     * 初始化
     */
    public static void init(ILogDelegate logDelegate) {
        // Replaces any earlier delegate, so a second init sends all later logging to the new one.
        mLogDelegate = logDelegate;
    }

    public static void destroy() {
        mLogDelegate = null;
    }

    public static void v(String tag, String msg) {
        // Reading the static field once into a local means a concurrent destroy between the null
        // check and the call cannot cause a NullPointerException.
        ILogDelegate logDelegate = mLogDelegate;
        if (logDelegate != null) {
            logDelegate.v(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        ILogDelegate logDelegate = mLogDelegate;
        if (logDelegate != null) {
            logDelegate.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        ILogDelegate logDelegate = mLogDelegate;
        if (logDelegate != null) {
            logDelegate.w(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        ILogDelegate logDelegate = mLogDelegate;
        if (logDelegate != null) {
            logDelegate.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILogDelegate logDelegate = mLogDelegate;
        if (logDelegate != null) {
            logDelegate.e(tag, msg);
        }
    }
}
