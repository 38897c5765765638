package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Gamebase's static logger: writes to the Android log.
 */
public class Logger {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** For code that runs before Gamebase is initialized, at the given android.util.Log priority. */
    public static void printLogBeforeInitialize(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
