/*
 * Turns SDK events into stability logs. Each public report method picks a stability code, a
 * category and a field map, then passes them with this instance to shared field builders; report()
 * is where a finished map reaches the logger. Auth and account methods first turn a null exception
 * into a success exception through outcome, so good and bad outcomes are both logged with an error
 * code. The logger is fixed at construction; without one, reports are still built and returned but
 * nothing is sent.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerManager
import com.cynovio.android.logger.settings.LoggerSettings
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import org.json.JSONObject

/**
 * Gamebase's own stability reports: each goes as one log to the cloud SDK's log collector, under
 * the internal report's app key (appKey, or INTERNAL_REPORT_APP_KEY), through logger if given.
 */
class GamebaseInternalReport(context: Context, appKey: String?, private val zoneType: String, logger: Logger?) {
    /**
     * A logger passed in wins. Otherwise the key is appKey, or the default key when that is null,
     * and a logger already registered under that key is reused before a new one is made, so
     * instances with the same key share one logger. A new logger gets the application context so
     * it does not keep an activity alive.
     */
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
        // Adding the pair makes a new map and leaves the caller's map untouched. A "GBCategory"
        // already in fields is replaced, so {"GBCategory":"X","a":1} with category "Auth" sends
        // {"GBCategory":"Auth","a":1}.
        val sent = fields + ("GBCategory" to category)
        // With a null logger nothing is logged, yet the map is still returned, so callers get the
        // same result either way.
        logger?.log(logLevel, stabilityCode, sent)
        return sent
    }

    /**
     * Overload for callers that always have all three values; it takes the same path as
     * reportError.
     */
    fun report(funcName: String, errorLog: String, gbException: GamebaseException) = reportError(funcName, errorLog, gbException)

    fun reportWithPayload(funcName: String?, errorLog: String?, gbException: GamebaseException?, payload: JSONObject?) {
        val fields = buildFieldMap("GBFuncName" to funcName, "GBErrorLog" to errorLog, "GBPayload" to payload)
        // Without an exception there is no error code to send, so the level is fixed at ERROR;
        // with one, the exception's own fields are used. Both branches report under CATEGORY with
        // FUNC_ERROR as the stability code.
        if (gbException == null) {
            buildLevelFields(LogLevel.ERROR, this, fields, CATEGORY, null, FUNC_ERROR)
        } else {
            buildExceptionFields(gbException, this, fields, CATEGORY, null, FUNC_ERROR)
        }
    }

    fun reportError(funcName: String?, errorLog: String?, gbException: GamebaseException?) =
        reportWithPayload(funcName, errorLog, gbException, null)

    /**
     * A message alone, with no function name, exception or payload, so it always takes the
     * ERROR-level branch of reportWithPayload.
     */
    fun reportErrorLog(errorLog: String) = reportWithPayload(null, errorLog, null, null)

    /** Each auth call's outcome; credentials are masked, passwords and tokens never reported. */
    private fun reportAuth(code: String, exception: GamebaseException?, provider: Any?, info: Map<*, *>?) =
        buildAuthProviderFields(outcome(exception), provider?.toString() ?: "", info?.entries?.associate { it.key.toString() to it.value },
            "GBIdPCode", this, null, code)

    /**
     * A null exception becomes a SUCCESS exception in this class's domain with an empty message,
     * so the builders always get an exception and a success shows as the SUCCESS code.
     */
    private fun outcome(exception: GamebaseException?) = exception ?: GamebaseException(DOMAIN, GamebaseError.SUCCESS, "")

    fun reportLogin(providerName: String, params: Map<String, Any?>, exception: GamebaseException?) =
        reportAuth("GB_AUTH_LOGIN", exception, providerName, params)

    fun reportLoginForLastLoggedInProvider(providerName: String?, params: Map<String, Any?>, exception: GamebaseException?) =
        reportAuth("GB_AUTH_LOGIN_LAST_PROVIDER", exception, providerName, params)

    /**
     * The provider is the map's "provider_name" entry. A null map gives an empty provider string
     * and null info, and the report is still sent.
     */
    fun reportLoginWithCredential(credentialInfo: Map<String, Any?>?, exception: GamebaseException?) =
        reportAuth("GB_AUTH_LOGIN_CREDENTIAL", exception, credentialInfo?.get("provider_name"), credentialInfo)

    /**
     * A null ticket still yields a report: the provider becomes "" and GBForcingMappingKey is
     * added with a null value. A null credential map counts as empty before that key is added.
     */
    fun reportChangeLogin(credentialInfo: Map<*, *>?, ticket: ForcingMappingTicket?, exception: GamebaseException?) =
        reportAuth("GB_AUTH_CHANGE_LOGIN", exception, ticket?.idPCode, credentialInfo.orEmpty() + ("GBForcingMappingKey" to ticket?.forcingMappingKey))

    fun reportLogout(exception: GamebaseException?, additionalInfo: Map<String, Any?>?) =
        reportAuth("GB_AUTH_LOGOUT", exception, null, additionalInfo)

    fun reportAddMapping(providerName: String?, additionalInfo: Map<String, Any?>?, exception: GamebaseException?) =
        reportAuth("GB_AUTH_ADD_MAPPING", exception, providerName, additionalInfo)

    fun reportAddMappingWithCredential(credentialInfo: Map<String, Any?>?, exception: GamebaseException?) =
        reportAuth("GB_AUTH_ADD_MAPPING_CREDENTIAL", exception, credentialInfo?.get("provider_name"), credentialInfo)

    /**
     * The forcing key is added after additionalInfo, so an entry of the same name there is
     * replaced by the argument.
     */
    fun reportAddMappingForcibly(forcingMappingKey: String, providerName: String, additionalInfo: Map<String, Any?>?, exception: GamebaseException?) =
        reportAuth("GB_AUTH_ADD_MAPPING_FORCIBLY", exception, providerName, additionalInfo.orEmpty() + ("GBForcingMappingKey" to forcingMappingKey))

    fun reportAddMappingForciblyWithCredential(forcingMappingKey: String, credentialInfo: Map<String, Any?>, exception: GamebaseException?) =
        reportAuth("GB_AUTH_ADD_MAPPING_FORCIBLY_CREDENTIAL", exception, credentialInfo["provider_name"],
            credentialInfo + ("GBForcingMappingKey" to forcingMappingKey))

    /**
     * Only the ticket's provider code and forcing key are sent.
     */
    fun reportAddMappingForciblyWithTicket(ticket: ForcingMappingTicket, exception: GamebaseException?) =
        reportAuth("GB_AUTH_ADD_MAPPING_FORCIBLY_TICKET", exception, ticket.idPCode, mapOf("GBForcingMappingKey" to ticket.forcingMappingKey))

    fun reportWithdraw(exception: GamebaseException?) = reportAccount("GB_AUTH_WITHDRAW", exception)

    fun reportRequestTemporaryWithdrawal(exception: GamebaseException?) = reportAccount("GB_AUTH_REQUEST_TEMPORARY_WITHDRAWAL", exception)

    fun reportCancelTemporaryWithdrawal(exception: GamebaseException?) = reportAccount("GB_AUTH_CANCEL_TEMPORARY_WITHDRAWAL", exception)

    /**
     * Withdrawal reports go under "Auth" with no fields of their own, so what is logged comes from
     * the outcome exception and the code.
     */
    private fun reportAccount(code: String, exception: GamebaseException?) =
        buildExceptionFields(outcome(exception), this, emptyMap(), "Auth", null, code)

    /**
     * A null info still reports, with a null GBTransferAccountId.
     */
    fun reportIssueTransferAccount(info: TransferAccountInfo?, exception: GamebaseException?) =
        reportTransferAccountError(outcome(exception), this, buildFieldMap("GBTransferAccountId" to info?.accountId), "GB_AUTH_ISSUE_TRANSFER_ACCOUNT")

    fun reportQueryTransferAccount(info: TransferAccountInfo?, exception: GamebaseException?) =
        reportTransferAccountError(outcome(exception), this, buildFieldMap("GBTransferAccountId" to info?.accountId), "GB_AUTH_QUERY_TRANSFER_ACCOUNT")

    /**
     * Either argument may be null; a missing one leaves its fields null instead of skipping the
     * report.
     */
    fun reportRenewTransferAccount(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, exception: GamebaseException?) =
        reportTransferAccountError(outcome(exception), this, buildFieldMap("GBTransferAccountId" to info?.accountId,
            "GBRenewalModeType" to configuration?.renewalModeType, "GBRenewalTargetType" to configuration?.renewalTargetType), "GB_AUTH_RENEW_TRANSFER_ACCOUNT")

    fun reportTransferAccountWithIdPLogin(accountId: String?, token: AuthToken?, exception: GamebaseException?) =
        reportTransferAccountError(outcome(exception), this, buildFieldMap("GBTransferAccountId" to accountId, "GBUserID" to token?.userId),
            "GB_AUTH_TRANSFER_ACCOUNT_WITH_IDP_LOGIN")

    /** Purchase reports go under "Purchase" with the codes GB_PUR_<suffix>. */
    fun reportPurchase(receipt: PurchasableReceipt?) =
        reportPurchaseLevelError(LogLevel.INFO, this, buildFieldMap("GBPurchaseReceipt" to receipt?.toJsonString()), "PURCHASE")

    fun reportPurchaseInitStart() = reportPurchaseLevelError(LogLevel.INFO, this, emptyMap(), "INIT_START")

    /**
     * Sends the purchase app key and the settings map as given, plus the error text, at ERROR
     * level.
     */
    fun reportPurchaseInitFailed(appKey: String, settings: Map<String, String>, errorLog: String) =
        reportPurchaseLevelError(LogLevel.ERROR, this,
            buildFieldMap("GBIapAppKey" to appKey, "GBPurchaseInitSettings" to settings, "GBErrorLog" to errorLog), "INIT_FAILED")

    /** The forced logout's event, as the game got it. */
    fun onLoggedOut(data: GamebaseEventLoggedOutData?) =
        buildLevelFields(LogLevel.WARN, this, buildFieldMap("GBEventMessage" to data?.message, "GBEventExtras" to data?.extras),
            "Event", null, "GB_EVENT_LOGGED_OUT")

    /**
     * DOMAIN marks the success exceptions made by outcome. INTERNAL_REPORT_APP_KEY is the logger
     * key when no appKey is given.
     */
    private companion object {
        const val DOMAIN = "com.pridalio.android.gamebase.GamebaseInternalReport"
        const val INTERNAL_REPORT_APP_KEY = "gamebase-internal-report"
        const val REPORT_VERSION = "1"
        const val CATEGORY = "COMMON"
        const val FUNC_ERROR = "GB_FUNC_ERROR"
    }
}
