package com.cynovio.android.crash.ndk;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the JNI binding to the native Breakpad crash handler, whose library can't be had.
 * Like the native handler it is process-wide: it keeps the dump directory and callback, and
 * {@link #crash()} does what the handler does on a native crash: writes a minidump file there and
 * hands its path to the callback.
 */
public class JniNativeCrashApi implements NativeCrashApi {
    private static String dumpDir;
    private static NativeCrashCallback callback;

    @Override
    public void initialize(String dumpDirPath, NativeCrashCallback crashCallback) {
        dumpDir = dumpDirPath;
        callback = crashCallback;
    }

    /** Simulates a native crash; returns the dump path, or null when no handler is installed. */
    public static String crash() throws IOException {
        if (callback == null) {
            return null;
        }
        File dump = new File(dumpDir, UUID.randomUUID() + ".dmp");
        if (!dump.createNewFile()) {
            throw new IOException("Cannot write " + dump);
        }
        callback.onNativeCrash(dump.getPath());
        return dump.getPath();
    }
}
