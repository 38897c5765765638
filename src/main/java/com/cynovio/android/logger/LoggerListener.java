package com.cynovio.android.logger;

/** Told the outcome of each log a {@link Logger} sends. */
public interface LoggerListener {
    void onSuccess(LogEntry entry);

    void onError(LogEntry entry, Exception e);
}
