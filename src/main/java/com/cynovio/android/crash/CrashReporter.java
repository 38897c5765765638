/*
 * Crash reporter contract: initialize installs the reporter, and isHandlingCrash reports an
 * ongoing crash.
 */
package com.cynovio.android.crash;

public interface CrashReporter {
    boolean isHandlingCrash();

    void initialize();
}
