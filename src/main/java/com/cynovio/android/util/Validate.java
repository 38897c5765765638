/*
 * Throws IllegalStateException with the caller's message when called on the UI thread.
 */
package com.cynovio.android.util;

public class Validate {
    public static void runningNotOnUiThread(String message) {
        if (UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
