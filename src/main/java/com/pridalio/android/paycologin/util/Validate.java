/*
 * Precondition checks that throw IllegalArgumentException for a null or empty value and
 * IllegalStateException when called off the UI thread.
 */
package com.pridalio.android.paycologin.util;

public class Validate {
    public static void notNull(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }

    public static void notNullOrEmpty(String value, String message) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(message);
    }

    public static void runningOnUiThread(String message) {
        if (!UiThreadHelper.isOnUiThread()) throw new IllegalStateException(message);
    }
}
