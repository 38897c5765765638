/*
 * Installs itself as the default uncaught-exception handler, first saving the previous default. On
 * an uncaught exception it logs the details, calls the listener, then passes the exception to the
 * saved handler. The atomic handling flag reports progress through isHandling. An exception that
 * arrives while the flag is set is only logged.
 */
package com.cynovio.android.crash;

import android.util.Log;

import com.cynovio.android.CynoVioLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The uncaughtException handler for the application.
 */
class CrashExceptionHandler implements CrashHandler, Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "UncaughtExceptionHandler";

    private final AtomicBoolean handling = new AtomicBoolean(false);

    private Listener listener;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void install(Listener listener) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.listener = listener;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CynoVioLog.d(LOG_TAG, "uncaughtException: {\n" +
                "Thread: " + thread + '\n' +
                "Throwable: " + throwable + '\n' +
                "StackTrace: " + Log.getStackTraceString(throwable) + '\n' +
                "}");

        // getAndSet claims the flag atomically, so of two concurrent crashes only one runs the
        // listener and the chained handler.
        if (!handling.getAndSet(true)) {
            try {
                if (listener != null) {
                    listener.onUncaughtException(throwable);
                }
            } catch (Exception e) {
                CynoVioLog.e(LOG_TAG, "An error occurred in the uncaught exception handler.", e);
            } finally {
                // Chaining in finally means an exception thrown by the listener still reaches the
                // previous handler.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }

                handling.set(false);
            }
        }
    }

    @Override
    public boolean isHandling() {
        return handling.get();
    }
}
