/*
 * Connects a crash handler to a crash sender. initialize registers a listener that turns each
 * uncaught throwable into a report, using the full stack trace as the message and android-java as
 * the source.
 */
package com.cynovio.android.crash;

import android.util.Log;

/** Reports uncaught Java exceptions through the crash sender before the previous handler runs. */
public class UncaughtCrashReporter implements CrashReporter {
    /**
     * isHandlingCrash reads this handler's state, so it reflects only crashes caught through it.
     */
    private final CrashHandler handler = new CrashExceptionHandler();
    private final CrashSender sender;

    public UncaughtCrashReporter(CrashSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean isHandlingCrash() {
        return handler.isHandling();
    }

    @Override
    public void initialize() {
        handler.install(new CrashHandler.Listener() {
            @Override
            public void onUncaughtException(Throwable throwable) {
                sender.sendReport(CrashReport.builder()
                        .message(Log.getStackTraceString(throwable))
                        .source("android-java")
                        .build());
            }
        });
    }
}
