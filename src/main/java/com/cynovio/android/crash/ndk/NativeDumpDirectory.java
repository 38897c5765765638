/*
 * Resolves the native crash dump directory as base/toast/native/crash/dump, creating each level as
 * needed, and returns null if either level cannot be created.
 */
package com.cynovio.android.crash.ndk;

import java.io.File;

class NativeDumpDirectory implements NativeDumpProvider {
    private static final String NATIVE_DIR = "toast/native";

    private final NativePaths.AppPaths pathProvider;

    NativeDumpDirectory(NativePaths.AppPaths pathProvider) {
        this.pathProvider = pathProvider;
    }

    private File getNativeDir() {
        return new File(pathProvider.getBaseDir(), NATIVE_DIR);
    }

    @Override
    public File getDumpDir() {
        File nativeDir = getNativeDir();
        if (!nativeDir.isDirectory() && !nativeDir.mkdirs()) {
            return null;
        }

        File dumpDir = new File(nativeDir, "crash/dump");
        if (!dumpDir.exists() && !dumpDir.mkdirs()) {
            return null;
        }

        return dumpDir;
    }
}
