package com.pridalio.android.gamebase.toastlogger.data;

/** Told each crash report that reached the log collector. */
public interface CrashListener {
    void onCrashReported(LogEntry entry);
}
