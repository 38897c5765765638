/*
 * Installs an uncaught-exception hook and reports whether a crash is being handled now.
 */
package com.cynovio.android.crash;

interface CrashHandler {
    void install(Listener listener);

    boolean isHandling();

    interface Listener {
        void onUncaughtException(Throwable throwable);
    }
}
