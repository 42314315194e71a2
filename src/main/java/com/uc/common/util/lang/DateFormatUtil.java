/*
 * Returns a new formatter on each call, using the default locale.
 */
package com.uc.common.util.lang;

import java.text.SimpleDateFormat;

public class DateFormatUtil {

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
