package com.pridalio.android.gamebase.validation;

public final class ArgumentValidator {
    /** Throws IllegalArgumentException naming the argument when it is null. */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " is null");
        }
    }
}
