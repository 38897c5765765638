package com.pridalio.android.gamebase.util;

public class ValidationUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static class EmptyStringChecker {
        public static String nullToEmpty(String value) {
            return value == null ? "" : value;
        }
    }
}
