/*
 * Static guards in front of LoggerImpl.INSTANCE: each method rejects null or empty required
 * arguments with a warning log and returns, and otherwise forwards to the singleton. Parameter
 * maps are normalized first, so the delegate never receives a null map, a null key or a null
 * value.
 */
package com.pridalio.android.gamebase.loggercheck;

import android.content.Context;

import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.CrashListener;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.HashMap;
import java.util.Map;

public class LoggerNullChecker {
    private static final String TAG = "GamebaseToastLoggerNullChecker";

    public static void initialize(Context context, LoggerConfiguration loggerConfiguration) {
        if (context == null) {
            Logger.w(TAG, "initialize() failed : context is null");
            return;
        }

        if (loggerConfiguration == null) {
            Logger.w(TAG, "initialize() failed : loggerConfiguration is null");
            return;
        }

        // A null or empty app key stops initialization here, so LoggerImpl is not initialized
        // without one.
        String appKey = loggerConfiguration.getAppKey();
        if (appKey == null || appKey.isEmpty()) {
            Logger.w(TAG, "initialize() failed : appKey is not exist.");
            return;
        }

        LoggerImpl.INSTANCE.initialize(context, loggerConfiguration);
    }

    public static void log(LogLevel level, String message, Map<String, String> params) {
        if (message == null || message.isEmpty()) {
            Logger.w(TAG, "log(" + level.name() + ") failed : message is null");
            return;
        }

        if (params == null) {
            LoggerImpl.INSTANCE.log(level, message, new HashMap<String, String>());
            return;
        }

        // A copy is made only when a null key or value is present: null keys are dropped and null
        // values become the text "null". For example {"a": null, null: "x", "b": "1"} is forwarded
        // as {"a": "null", "b": "1"}, while a map without nulls is passed through unchanged.
        if (params.containsKey(null) || params.containsValue(null)) {
            Map<String, String> paramMap = new HashMap<String, String>();

            for (String key : params.keySet()) {
                if (key == null) {
                    continue;
                }

                String value = params.get(key);

                if (value == null) {
                    value = "null";
                }

                paramMap.put(key, value);
            }

            LoggerImpl.INSTANCE.log(level, message, paramMap);
            return;
        }

        LoggerImpl.INSTANCE.log(level, message, params);
    }

    public static void logFormatted(LogLevel level, String message, Object... args) {
        // Only a null format is rejected; an empty format is still formatted and logged, unlike
        // log, which also rejects empty messages.
        if (message == null) {
            Logger.w(TAG, "log(" + level.name() + ") failed : format is null");
            return;
        }

        // The try also covers the delegate call, so an exception from formatting or from
        // LoggerImpl.log is caught and only logged; for example "%d" with a string argument fails
        // formatting and nothing is sent.
        try {
            // NOTE: Could throw an java.util.IllegalFormatException
            message = String.format(message, args);
            LoggerImpl.INSTANCE.log(level, message, new HashMap<String, String>());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "log(" + level.name() + ") failed. Exception occurred from String.format(...) : " + e.getMessage());
        }
    }

    /**
     * Only a null throwable aborts. Unlike log, a missing message is replaced with fixed text and
     * reported internally, so the throwable is still reported.
     */
    public static void report(String message, Throwable throwable, Map<String, String> params) {
        if (throwable == null) {
            Logger.w(TAG, "report failed : throwable is null");
            return;
        }
        if (ValidationUtil.isNullOrEmpty(message)) {
            message = "Log message cannot be null or empty.";
            GamebaseInternalReportKt.reportFuncPayload("GamebaseToastLoggerNullChecker.report", message, null, null);
        }
        // Same map normalization as log, so a report whose map has null entries still goes through
        // with those entries cleaned.
        if (params == null) {
            LoggerImpl.INSTANCE.report(message, throwable, new HashMap<String, String>());
            return;
        }
        if (params.containsKey(null) || params.containsValue(null)) {
            Map<String, String> paramMap = new HashMap<String, String>();

            for (String key : params.keySet()) {
                if (key == null) {
                    continue;
                }

                String value = params.get(key);

                if (value == null) {
                    value = "null";
                }

                paramMap.put(key, value);
            }

            LoggerImpl.INSTANCE.report(message, throwable, paramMap);
            return;
        }

        LoggerImpl.INSTANCE.report(message, throwable, params);
    }

    /**
     * A listener can only be replaced with a non-null one; a null cannot clear the current
     * listener through this class.
     */
    public static void setCrashListener(CrashListener crashListener) {
        if (crashListener == null) {
            Logger.w(TAG, "setCrashListener() failed : listener is null");
            return;
        }

        LoggerImpl.INSTANCE.setCrashListener(crashListener);
    }

    public static void setLoggerListener(LoggerListener loggerListener) {
        if (loggerListener == null) {
            Logger.w(TAG, "setLoggerListener() failed : listener is null");
            return;
        }

        LoggerImpl.INSTANCE.setLoggerListener(loggerListener);
    }

    /**
     * The key must be non-null and non-empty and the value non-null; the value is forwarded as any
     * Object without conversion.
     */
    public static void setUserField(String key, Object value) {
        if (key == null) {
            Logger.w(TAG, "setUserField() failed : field is null");
            return;
        }

        if (key.isEmpty()) {
            Logger.w(TAG, "setUserField() failed : field is empty");
            return;
        }

        if (value == null) {
            Logger.w(TAG, "setUserField() failed : value is null");
            return;
        }

        LoggerImpl.INSTANCE.setUserField(key, value);
    }

}
