package com.pridalio.android.gamebase.util;

public class ValidationUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static final class EmptyStringChecker {
        public static boolean isEmpty(String value) {
            return ValidationUtil.isEmpty(value);
        }

        public static boolean isNullOrEmpty(String value) {
            return ValidationUtil.isEmpty(value);
        }

        /** The value quoted, or "(null)"/"(empty)", for messages. */
        public static String describe(String value) {
            return value == null ? "(null)" : value.isEmpty() ? "(empty)" : "'" + value + "'";
        }
    }
}
