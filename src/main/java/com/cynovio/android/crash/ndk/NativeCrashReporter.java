/*
 * Sets up native crash capture. initialize finds the dump directory, deletes existing .dmp files,
 * and registers a callback with the native API at the directory's canonical path. When native code
 * reports a crash, the callback builds a breakpad report carrying the dump path and passes it to
 * the crash sender, with the handling flag set while it runs. If no dump directory can be made,
 * initialize returns without registering anything.
 */
package com.cynovio.android.crash.ndk;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.CrashReport;
import com.cynovio.android.crash.CrashReporter;
import com.cynovio.android.crash.CrashSender;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link CrashReporter} for native crashes, based on Breakpad dump files.
 * <p>Use {@link #newDefaultReporter(Context, CrashSender)} to create the default reporter.</p>
 */
public class NativeCrashReporter implements CrashReporter {
    private static final String LOG_TAG = "NativeCrashReporter";

    private final NativeCrashApi nativeApi;
    private final NativeDumpProvider dumpProvider;
    private final CrashSender crashSender;
    private final AtomicBoolean handling;

    NativeCrashReporter(NativeCrashApi nativeApi, NativeDumpProvider dumpProvider, CrashSender crashSender) {
        this.nativeApi = nativeApi;
        this.dumpProvider = dumpProvider;
        this.crashSender = crashSender;
        this.handling = new AtomicBoolean(false);
    }

    /**
     * Creates the default native crash reporter.
     *
     * @param context    the context
     * @param dispatcher the report dispatcher
     * @return the default {@link CrashReporter}
     */
    public static CrashReporter newDefaultReporter(Context context, CrashSender dispatcher) {
        NativePaths.DumpDirectoryFactory pathProvider = new NativePaths.DumpDirectoryFactory(context);
        return new NativeCrashReporter(new JniNativeCrashApi(), new NativeDumpDirectory(pathProvider), dispatcher);
    }

    @Override
    public boolean isHandlingCrash() {
        return handling.get();
    }

    @Override
    public void initialize() {
        File dumpDir = dumpProvider.getDumpDir();
        if (dumpDir == null) {
            return;
        }

        try {
            deleteOldDumps(dumpDir);

            NativeCrashCallback callback = new NativeCrashCallback() {
                @Override
                public void onNativeCrash(String dumpPath) {
                    // The flag stays true while sendReport runs, so isHandlingCrash reports true
                    // during sending.
                    handling.set(true);

                    reportNativeCrash(dumpPath);

                    handling.set(false);
                }
            };

            // getCanonicalPath can throw IOException. That is caught below, and the callback is
            // then never registered.
            nativeApi.initialize(dumpDir.getCanonicalPath(), callback);
        } catch (IOException e) {
            CynoVioLog.e(LOG_TAG, "Failed to initialize native crash reporter.", e);
        }
    }

    private void deleteOldDumps(File dumpDir) {
        // listFiles returns null when the directory cannot be listed, and in that case nothing is
        // deleted.
        File[] dumpFiles = dumpDir.listFiles();
        if (dumpFiles == null) {
            return;
        }
        for (File file : dumpFiles) {
            // Only regular entries ending in .dmp are removed. For example, crash1.dmp is deleted,
            // while notes.txt and any subdirectory are kept.
            if (file.isDirectory() || !file.getName().endsWith(".dmp")) {
                continue;
            }

            if (file.delete()) {
                CynoVioLog.d(LOG_TAG, "Dump file has been deleted: " + file.getName());
            } else {
                CynoVioLog.e(LOG_TAG, "Failed to delete dump file.");
            }
        }
    }

    private void reportNativeCrash(String dumpPath) {
        CrashReport report = CrashReport.builder()
                .message("Native uncaught exception.")
                .source("android-cpp")
                .engine("breakpad")
                .dumpPath(dumpPath)
                .build();

        crashSender.sendReport(report);
    }
}
