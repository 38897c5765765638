/*
 * Callback that receives the dump file path after a native crash.
 */
package com.cynovio.android.crash.ndk;

public interface NativeCrashCallback {
    void onNativeCrash(String dumpPath);
}
