/*
 * Passes log strings to native code with one public static method per level. Each method hands its
 * argument unchanged to the matching native method, so any formatting or filtering happens on the
 * native side.
 */
package com.uc.base.util.log;

public final class LogWriter {
    public static void LOG_RELEASE(String str) {
        nativeLogRelease(str);
    }

    public static void LOG_GREY(String str) {
        nativeLogGrey(str);
    }

    public static void LOG_TEST_PUBLIC(String str) {
        nativeLogTestPublic(str);
    }

    public static void LOG_TEST_UC(String str) {
        nativeLogTestUc(str);
    }

    public static void LOG_RD(String str) {
        nativeLogRd(str);
    }

    static native void nativeLogGrey(String str);

    static native void nativeLogRd(String str);

    static native void nativeLogRelease(String str);

    static native void nativeLogTestPublic(String str);

    static native void nativeLogTestUc(String str);
}
