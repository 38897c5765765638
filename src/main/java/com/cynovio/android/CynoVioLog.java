/*
 * Thin wrappers over android.util.Log. d checks the debug flag held by the CynoVio instance on
 * every call, while the other levels always log.
 */
package com.cynovio.android;

import android.util.Log;

/** Log output of the SDK; debug lines only in debug mode. */
public class CynoVioLog {
    public static void d(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
