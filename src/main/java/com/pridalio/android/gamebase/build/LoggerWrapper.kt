/*
 * Gives Java code static methods for a logging and crash-reporting facility. Each method forwards
 * its arguments to LoggerNullChecker unchanged, apart from the user-field handling in log and
 * logWithFields. Any handling of null arguments or of calls made before initialize is left to
 * LoggerNullChecker.
 */
package com.pridalio.android.gamebase.build

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.loggercheck.LoggerNullChecker
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

internal class LoggerWrapper {
    companion object {
        @JvmStatic
        @JvmName("initialize")
        fun initialize(
            context: Context?,
            configuration: LoggerConfiguration?
        ) {
            LoggerNullChecker.initialize(context, configuration)
        }

        @JvmStatic
        @JvmName("setCrashListener")
        fun setCrashListener(listener: CrashListener?) {
            LoggerNullChecker.setCrashListener(listener)
        }

        @JvmStatic
        @JvmName("log")
        fun log(
            logLevel: LogLevel,
            message: String?,
        ) {
            // Plain log sends null user fields, so it behaves the same as logWithFields called
            // with a null map.
            LoggerNullChecker.log(logLevel, message, null)
        }

        /**
         * Works like log but also attaches user fields, their values as text. A null map is passed
         * on as null.
         */
        @JvmStatic
        @JvmName("logWithFields")
        fun logWithFields(
            logLevel: LogLevel,
            message: String?,
            userFields: Map<String, Any?>?,
        ) {
            // Values are converted with toString, and a null value stays null rather than becoming
            // the text "null". For example, mapOf("level" to 3) becomes mapOf("level" to "3").
            LoggerNullChecker.log(logLevel, message, userFields?.mapValues { it.value?.toString() })
        }

        @JvmStatic
        @JvmName("logFormatted")
        fun logFormatted(
            logLevel: LogLevel,
            format: String?,
            vararg args: Any?,
        ) {
            // The spread operator passes each argument separately instead of as a single array.
            LoggerNullChecker.logFormatted(logLevel, format, *args)
        }

        @JvmStatic
        @JvmName("logException")
        fun logException(
            message: String?,
            throwable: Throwable?,
            userFields: Map<String, String>?
        ) {
            // Exceptions go through report rather than log. Unlike logWithFields, this method
            // expects user field values that are already strings.
            LoggerNullChecker.report(message, throwable, userFields)
        }

        @JvmStatic
        @JvmName("setLoggerListener")
        fun setLoggerListener(listener: LoggerListener?) {
            LoggerNullChecker.setLoggerListener(listener)
        }

        @JvmStatic
        @JvmName("setUserField")
        fun setUserField(
            field: String?,
            value: Any?,
        ) {
            // Unlike the user fields in logWithFields, this value is passed on without being
            // converted to text.
            LoggerNullChecker.setUserField(field, value)
        }
    }
}
