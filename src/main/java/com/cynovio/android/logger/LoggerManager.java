/*
 * Keeps one Logger per app key in a process-wide singleton, with every map access synchronized on
 * it. newLogger builds the logger, stores it under its configuration's app key and, when the
 * settings enable it, wires crash reporting onto that logger.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.CynoVio;
import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.CrashLogger;
import com.cynovio.android.crash.UncaughtCrashReporter;
import com.cynovio.android.crash.ndk.NativeCrashReporter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/** The loggers of the process, one per app key. */
public class LoggerManager {
    private static final String TAG = "CynoVioLoggerManager";
    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new HashMap<>();

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasLogger(String appKey) {
        return loggers.containsKey(appKey);
    }

    public synchronized Logger getLogger(String appKey) {
        return loggers.get(appKey);
    }

    /** Returns null when the collector URL is unusable. */
    public synchronized Logger newLogger(Context context, LoggerConfiguration configuration) {
        Logger logger;
        try {
            logger = new Logger(context, configuration);
        } catch (MalformedURLException e) {
            CynoVioLog.e(TAG, "No collector URL for the logger.", e);
            return null;
        }
        // Replaces any logger already stored under this key, as hasLogger is not consulted here; a
        // failed construction returned above leaves the map as it was.
        loggers.put(configuration.getAppKey(), logger);
        if (configuration.getSettings() != null && configuration.getSettings().isCrashReportEnabled()) {
            enableCrashReports(context, logger);
        }
        return logger;
    }

    private static void enableCrashReports(Context context, Logger logger) {
        final CrashLogger crashLogger = new CrashLogger(logger, CynoVio.getInstance());
        // Registered before the reporters start, so each crash log later sent through this logger
        // is passed to the crash logger once the send succeeds; failed sends are ignored.
        logger.addLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry entry) {
                crashLogger.onLogTransferred(entry);
            }

            @Override
            public void onError(LogEntry entry, Exception e) {
            }
        });
        // Both the uncaught-crash reporter and the native reporter are created and initialized
        // anew on each call that reaches here.
        new UncaughtCrashReporter(crashLogger).initialize();
        NativeCrashReporter.newDefaultReporter(context, crashLogger).initialize();
    }
}
