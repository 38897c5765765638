/*
 * Starts native crash handling with a dump directory path and a callback.
 */
package com.cynovio.android.crash.ndk;

interface NativeCrashApi {
    void initialize(String dumpDirPath, NativeCrashCallback callback);
}
