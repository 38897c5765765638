package com.cynovio.android.unity.core;

import com.cynovio.android.CynoVioLog;

/** Log output of the Unity plug-in, through the SDK's log (debug lines only in debug mode). */
public class UnityLog {
    public static void d(String tag, String message) {
        CynoVioLog.d(tag, message);
    }

    public static void w(String tag, String message) {
        CynoVioLog.w(tag, message);
    }

    public static void e(String tag, String message) {
        CynoVioLog.e(tag, message);
    }
}
