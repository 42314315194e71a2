/*
 * Parses an int after trimming whitespace, falling back to a default (0 when none is given) for
 * null or unparsable text.
 */
package com.uc.common.util.lang;

public class NumberUtil {

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static int toInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
