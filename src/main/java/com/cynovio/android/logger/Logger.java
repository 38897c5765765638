/*
 * Turns each log entry into a flat field map, sends it through the inherited execute and send, and
 * reports the outcome to every registered listener. Logger-wide fields go in first and the fixed
 * type, level, message and transaction ID keys last, so those keys override any user field of the
 * same name. Listeners sit in a copy-on-write list whose loops run over a snapshot, and logger
 * fields in a concurrent map that setUserField and log may touch from different threads.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A project's logger: sends log entries with the user fields set on it to the collector (reached
 * through {@link LoggerConfig}), and tells its listeners each outcome.
 */
public class Logger extends LogClient {
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    private final List<LoggerListener> listeners = new CopyOnWriteArrayList<>();

    Logger(Context context, LoggerConfiguration configuration) throws MalformedURLException {
        super(context, null, ApiVersion.V2, configuration.getAppKey(), CynoVioSdk.getSdkVersion());
        start();
    }

    public void log(LogLevel level, String message, Map<String, ?> fields) {
        LogEntry.Builder builder = LogEntry.newBuilder().setLogLevel(level).setLogMessage(message);
        if (fields != null) {
            builder.setUserFields(fields);
        }
        log(builder.build());
    }

    public void log(final LogEntry entry) {
        final LogData data = new LogData();
        // Entry fields go in after logger fields, so env=dev on the logger and env=prod on the
        // entry sends env=prod.
        data.putAll(userFields);
        data.putAll(entry.getUserFields());
        data.setCategory(entry.getLogType());
        data.setLevel(entry.getLogLevel());
        data.setMessage(entry.getLogMessage());
        data.put("transactionId", entry.getTransactionId());
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(data);
                } catch (IOException e) {
                    for (LoggerListener listener : listeners) {
                        listener.onError(entry, e);
                    }
                    return;
                }
                for (LoggerListener listener : listeners) {
                    listener.onSuccess(entry);
                }
            }
        });
    }

    public void setUserField(String key, Object value) {
        // ConcurrentHashMap rejects nulls, so a null key or value throws NullPointerException.
        userFields.put(key, value);
    }

    public void addLoggerListener(LoggerListener listener) {
        listeners.add(listener);
    }
}
