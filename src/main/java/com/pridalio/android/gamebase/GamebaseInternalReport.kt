package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerManager
import com.cynovio.android.logger.settings.LoggerSettings
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Gamebase's own stability reports: each goes as one log to the cloud SDK's log collector, under
 * the internal report's app key (appKey, or INTERNAL_REPORT_APP_KEY), through logger if given.
 */
class GamebaseInternalReport(context: Context, appKey: String?, private val zoneType: String, logger: Logger?) {
    private val logger: Logger? = logger ?: (appKey ?: INTERNAL_REPORT_APP_KEY).let { key ->
        LoggerManager.getInstance().getLogger(key) ?: LoggerManager.getInstance().newLogger(
            context.applicationContext,
            LoggerConfiguration.Builder().setAppKey(key).setSettings(LoggerSettings(false)).build()
        )
    }

    fun getReportVersion(): String = REPORT_VERSION

    fun getProjectTypeCode(): String? = zoneType

    /** Sends the fields with the category and returns what was sent. */
    fun report(logLevel: LogLevel, category: String, stabilityCode: String, fields: Map<String, Any>): Map<String, Any> {
        val sent = fields + ("GBCategory" to category)
        logger?.log(logLevel, stabilityCode, sent)
        return sent
    }

    fun report(funcName: String, errorLog: String, gbException: GamebaseException) = reportError(funcName, errorLog, gbException)

    fun reportWithPayload(funcName: String?, errorLog: String?, gbException: GamebaseException?, payload: JSONObject?) {
        val fields = buildFieldMap("GBFuncName" to funcName, "GBErrorLog" to errorLog, "GBPayload" to payload)
        if (gbException == null) {
            buildLevelFields(LogLevel.ERROR, this, fields, CATEGORY, null, FUNC_ERROR)
        } else {
            buildExceptionFields(gbException, this, fields, CATEGORY, null, FUNC_ERROR)
        }
    }

    fun reportError(funcName: String?, errorLog: String?, gbException: GamebaseException?) =
        reportWithPayload(funcName, errorLog, gbException, null)

    fun reportErrorLog(errorLog: String) = reportWithPayload(null, errorLog, null, null)

    private companion object {
        const val INTERNAL_REPORT_APP_KEY = "gamebase-internal-report"
        const val REPORT_VERSION = "1"
        const val CATEGORY = "COMMON"
        const val FUNC_ERROR = "GB_FUNC_ERROR"
    }
}
