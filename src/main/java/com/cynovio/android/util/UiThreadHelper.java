package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHelper {

    private static Handler handler;

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public static void runOnUiThread(final Runnable runnable) {
        if (!isOnUiThread()) {

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(runnable);
            return;
        }

        runnable.run();
    }

    public static void runOnUiThreadDelayed(final Runnable runnable, final long delayMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.postDelayed(runnable, delayMillis);
    }
}
