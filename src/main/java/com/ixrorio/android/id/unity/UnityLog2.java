/*
 * Debug logging switch: messages reach Log.d only after setEnabled(true), since enabled starts as
 * false.
 */
package com.ixrorio.android.id.unity;

import android.util.Log;

public class UnityLog2 {
    // 로그 출력 여부
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
