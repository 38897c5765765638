package com.cynovio.android.logger.settings;

/** How a logger behaves; with crash reports on, it reports Java and native crashes. */
public class LoggerSettings {
    private final boolean crashReportEnabled;

    public LoggerSettings(boolean crashReportEnabled) {
        this.crashReportEnabled = crashReportEnabled;
    }

    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }
}
