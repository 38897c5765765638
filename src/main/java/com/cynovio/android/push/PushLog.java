/*
 * Routes push error logs to Android's Log.e, with or without a throwable.
 */
package com.cynovio.android.push;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
