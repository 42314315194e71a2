/*
 * Null-safe emptiness and equality checks for strings, and a splitter that cuts on a literal
 * separator.
 */
package com.uc.common.util.text;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmptyWithTrim(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmptyWithTrim(String s) {
        return !isEmptyWithTrim(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Splits at each occurrence of the literal separator; empty tokens are dropped.
     */
    public static String[] split(String s, String separator) {
        if (s == null) {
            return null;
        }
        List<String> tokens = new ArrayList<>();
        int start = 0;
        int index;
        // An empty separator ends the loop at once, so the whole string comes back as one token.
        // For example, split("a,,b,", ",") cuts "a" at index 1. The comma at 2 gives an empty
        // token, which is skipped. "b" is cut at 4, and the search from 5 finds nothing, so the
        // result is ["a", "b"].
        while ((index = s.indexOf(separator, start)) >= 0 && separator.length() > 0) {
            if (index > start) {
                tokens.add(s.substring(start, index));
            }
            start = index + separator.length();
        }
        // Adds the tail after the last separator. An empty input adds nothing and yields an empty
        // array rather than one empty token.
        if (start < s.length()) {
            tokens.add(s.substring(start));
        }
        return tokens.toArray(new String[0]);
    }
}
