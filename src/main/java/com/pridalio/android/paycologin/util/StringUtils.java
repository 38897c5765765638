/*
 * Null, empty and whitespace-only text is blank: "  " is blank, " a " is not.
 */
package com.pridalio.android.paycologin.util;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
