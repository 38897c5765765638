/*
 * Wraps the cloud logging SDK in one process-wide object. initialize builds a cloud logger for the
 * configured app key and crash-reporter flag, and log, report and setUserField forward to it;
 * until a logger exists they only write a warning. SDK results come back through one cloud
 * listener, which wraps each entry as a Gamebase LogEntry for the listeners set here.
 */
package com.pridalio.android.gamebase.loggercheck

import android.content.Context
import android.util.Log
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerManager
import com.cynovio.android.logger.settings.LoggerSettings
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger as GamebaseLog
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.cynovio.android.logger.LogEntry as CloudLogEntry
import com.cynovio.android.logger.LoggerConfiguration as CloudLoggerConfiguration
import com.cynovio.android.logger.LoggerListener as CloudLoggerListener

/** The game's logger: hands each call on to the cloud SDK's logger for the configured app key. */
object LoggerImpl {
    private const val TAG = "GamebaseLogger"
    private const val DOMAIN = "com.pridalio.android.gamebase.loggercheck.LoggerImpl"

    /**
     * Volatile, so a logger that initialize sets on one thread is visible to calls on another.
     */
    @Volatile
    private var logger: Logger? = null
    private var loggerListener: LoggerListener? = null
    private var crashListener: CrashListener? = null

    private val cloudListener = object : CloudLoggerListener {
        override fun onSuccess(entry: CloudLogEntry) {
            // Entries whose log type starts with CRASH go to the crash listener first and then,
            // like every success, to the logger listener.
            if (entry.logType?.startsWith("CRASH") == true) crashListener?.onCrashReported(LogEntry(entry))
            loggerListener?.onSuccess(LogEntry(entry))
        }

        override fun onError(entry: CloudLogEntry, e: Exception) {
            // SDK failures arrive wrapped as LOGGER_EXTERNAL_LIBRARY_ERROR under this object's
            // domain.
            loggerListener?.onError(LogEntry(entry), GamebaseError.newError(DOMAIN, GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR, e))
        }
    }

    fun initialize(context: Context, configuration: LoggerConfiguration) {
        val cloudConfiguration = CloudLoggerConfiguration.Builder().setAppKey(configuration.appKey)
            .setSettings(LoggerSettings(configuration.isEnableCrashReporter)).build()
        // The application context is passed rather than the caller's; the cloud listener is
        // attached only when the SDK returns a logger.
        logger = LoggerManager.getInstance().newLogger(context.applicationContext, cloudConfiguration)
            ?.apply { addLoggerListener(cloudListener) }
    }

    fun log(level: LogLevel, message: String, fields: Map<String, String>) {
        logger?.log(level, message, fields) ?: GamebaseLog.w(TAG, "log($level) failed : the logger is not initialized")
    }

    fun report(message: String, throwable: Throwable, fields: Map<String, String>) {
        // The stack trace is added as a stackTrace field at ERROR level; because that pair is
        // added last, it replaces any caller field of the same name.
        log(LogLevel.ERROR, message, fields + ("stackTrace" to Log.getStackTraceString(throwable)))
    }

    fun setUserField(key: String, value: Any) {
        logger?.setUserField(key, value) ?: GamebaseLog.w(TAG, "setUserField() failed : the logger is not initialized")
    }

    fun setLoggerListener(listener: LoggerListener) {
        loggerListener = listener
    }

    fun setCrashListener(listener: CrashListener) {
        crashListener = listener
    }
}
