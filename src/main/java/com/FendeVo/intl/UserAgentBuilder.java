/*
 * Builds a browser-style User-Agent string from the device's Android release, model and build ID,
 * filled into one fixed WebKit template, with the app name "FendeVo" as the token after
 * Version/4.0.
 */
package com.FendeVo.intl;

import android.os.Build;

public class UserAgentBuilder {
    public static final String TAG = "User-Agent";
    public static final String ACCEPT_LANGUAGE = "en_US";


    private static String uc_version;
    private static String core_version;

    private static final String version = android.os.Build.VERSION.RELEASE;
    private static final String deviceName = android.os.Build.MODEL;
    private static final String buildId = android.os.Build.ID;
    private static final String appname = "FendeVoApp";
    

    /**
     * There are six %s slots, in order: Android release, device model, build ID, then the three
     * tokens that follow "Version/4.0".
     */
    private static String uaFormat = "Mozilla/5.0 (Linux; U; Android %s; " +
            "en-US; %s Build/%s) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 %s/%s %s Mobile Safari/534.30";

    
    public static String getUserAgentString() {
     
        // Version and token are empty, so the result reads "Version/4.0 FendeVo/  Mobile
        // Safari/534.30", with two spaces.
        return String.format(uaFormat, version, deviceName, buildId,
                "FendeVo", "", "");
    }
}
