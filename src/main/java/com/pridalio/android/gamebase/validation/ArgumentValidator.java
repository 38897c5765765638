package com.pridalio.android.gamebase.validation;

import com.pridalio.android.gamebase.base.log.Logger;

public final class ArgumentValidator {
    /** Throws IllegalArgumentException naming the argument when it is null. */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    /** False, with a warning in the log, when the value is null or empty. */
    public static boolean checkParam(String value, String name) {
        if (value == null || value.isEmpty()) {
            Logger.w("ArgumentValidator", name + " is null or empty");
            return false;
        }
        return true;
    }

    /** Throws IllegalArgumentException naming the argument when it is null or empty. */
    public static void checkNotNullOrEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " is null or empty");
        }
    }
}
