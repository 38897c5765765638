package com.pridalio.android.gamebase.toastlogger;

/** The game's logger settings, as the engine sends them (JSON read by Gson). */
public class LoggerConfiguration {
    private String appKey;
    private boolean enableCrashReporter;

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnableCrashReporter() {
        return enableCrashReporter;
    }
}
