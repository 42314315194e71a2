/*
 * Reads the ROM version name from a hidden system property through reflection and tests its number
 * against 5.
 */
package com.uc.base.push.business.utils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneTypeUtil {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final Pattern VERSION = Pattern.compile("[Vv](\\d+)");

    /**
     * True on a MIUI ROM of version V5 or later, as its system property names it.
     */
    public static boolean isMIUISystemV5OrAbove() {
        Matcher matcher = VERSION.matcher(getSystemProperty(KEY_MIUI_VERSION_NAME));
        // find takes the first V or v followed by digits, so "V12" gives 12 and passes. A name
        // with no such part, as after a failed read, gives false.
        return matcher.find() && Integer.parseInt(matcher.group(1)) >= 5;
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
