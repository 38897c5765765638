package com.pridalio.android.paycologin.log;

import android.util.Log;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/** Logcat output; debug and info lines only when the SDK runs in debug mode. */
public class Logger {
    public static void d(String tag, String msg) {
        if (PaycoLoginConfig.isDebugEnable()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (PaycoLoginConfig.isDebugEnable()) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
