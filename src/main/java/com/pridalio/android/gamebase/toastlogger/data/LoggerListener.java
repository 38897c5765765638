package com.pridalio.android.gamebase.toastlogger.data;

import com.pridalio.android.gamebase.base.GamebaseException;

/** Told what became of each log the game's logger sent. */
public interface LoggerListener {
    void onSuccess(LogEntry entry);

    void onFilter(LogEntry entry, LogFilter filter);

    void onSave(LogEntry entry);

    void onError(LogEntry entry, GamebaseException error);
}
