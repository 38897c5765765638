/*
 * Builds internal stability reports for auth, purchase and generic failures, and hands each one to
 * GamebaseInternalReport. The entry points collect caller fields and mask credentials where
 * needed. They all end in buildStabilityReport, which derives a stability code from a suffix and a
 * category through curried code builders. It then merges game info, device and session fields,
 * caller fields and exception details into one map for report. buildFieldMap flattens every value
 * to a string, drops nulls and prefixes structured values with txt. initGameInfo fills the shared
 * gameInfoFields map, so game ID and name appear only in reports made after it runs.
 */
@file:JvmName("GamebaseInternalReportKt")

package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.result.GamebaseResultChecker
import com.pridalio.android.gamebase.internalreport.reportWithRule
import com.pridalio.android.gamebase.reportrule.ExponentialRule
import com.pridalio.android.gamebase.util2.maskValue
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Process-wide game identity fields written by fillGameInfo and merged first into every report, so
 * any same-named key in a later map replaces them.
 */
val gameInfoFields: HashMap<String, String> = hashMapOf()

/**
 * Turns an exception into report fields, and a success yields an empty map. Because buildFieldMap
 * prefixes GamebaseException values, the exception itself lands under txtGBException, while code,
 * domain and ID keep plain keys.
 */
private val getGBExceptionFields: (GamebaseException?) -> Map<String, Any> = { gbException ->
    if (GamebaseResultChecker.isSuccess(gbException)) {
        hashMapOf()
    } else {
        buildFieldMap(
            "GBException" to gbException!!,
            "GBErrorCode" to gbException.code,
            "GBErrorDomain" to gbException.domain,
            "GBExceptionID" to gbException.exceptionId
        ).apply {
            // A GamebaseException cause adds its own code, and any other cause type gets the code
            // -1. A cause without a message is reported as the text null.
            gbException.cause?.let { cause ->
                putAll(buildFieldMap(
                        "GBDetailErrorMessage" to cause.message.toString()))
                putAll(
                    when (cause) {
                        is GamebaseException -> buildFieldMap(
                            "GBDetailErrorCode" to cause.code.toString()
                        )
                        else -> buildFieldMap(
                            "GBDetailErrorCode" to "-1"
                        )
                    }
                )
            }
            // The Y flags are added only when true, so a report without them means the flag is
            // false.
            if (GamebaseResultChecker.isUserCanceled(gbException)) {
                putAll(buildFieldMap(
                        "GBIsUserCanceled" to "Y"))
            }
            if (GamebaseResultChecker.isExternalLibraryError(gbException)) {
                putAll(buildFieldMap(
                        "GBIsExternalLibraryError" to "Y"))
            }
        }
    }
}

/**
 * Success is checked before cancel, so an exception that passes isSuccess is reported as SUCCESS.
 */
private val getStabilityCodeSuffixWithException: (GamebaseException) -> String =
    { gbException ->
        when {
            GamebaseResultChecker.isSuccess(gbException) -> "SUCCESS"
            GamebaseResultChecker.isUserCanceled(gbException) -> "CANCELED"
            else -> "FAILED"
        }
    }

/**
 * The first argument is the caller's suffix and the second is the category, so suffix LOGIN with
 * category Auth gives LOGIN_Auth.
 */
private val getStandardStabilityCodeFunc: (String) -> (String) -> String =
    { stabilityCode -> { codeSuffix -> buildString { append(stabilityCode); append("_"); append(codeSuffix) } } }

/**
 * Puts the outcome between the suffix and the category, so suffix LOGIN, a failed exception and
 * category Auth give LOGIN_FAILED_Auth.
 */
private val getStabilityCodeFuncWithException: (GamebaseException) -> ((String) -> (String) -> String) =
    { gbException ->
        { stabilityCodeBody ->
            getStandardStabilityCodeFunc("${stabilityCodeBody}_${getStabilityCodeSuffixWithException(gbException)}")
        }
    }

/**
 * Purchase codes are GB_PUR_ followed by the first argument, so suffix ITEM gives GB_PUR_ITEM.
 */
private val getPurchaseStabilityCodeFunc: (String) -> (String) -> String =
    { stabilityCode -> { codeSuffix -> "GB_PUR_$stabilityCode" } }

/**
 * With an exception the outcome is appended first, so suffix ITEM and a canceled exception give
 * GB_PUR_ITEM_CANCELED.
 */
private val getPurchaseStabilityCodeFuncWithException: (GamebaseException) -> ((String) -> (String) -> String) =
    { gbException ->
        { stabilityCodeBody ->
            getPurchaseStabilityCodeFunc("${stabilityCodeBody}_${getStabilityCodeSuffixWithException(gbException)}")
        }
    }

/**
 * Success and user cancel log at INFO; every other outcome logs at ERROR.
 */
private val getLogLevel: (GamebaseException) -> LogLevel =
    { gbException ->
        when {
            GamebaseResultChecker.isSuccess(gbException) -> LogLevel.INFO
            GamebaseResultChecker.isUserCanceled(gbException) -> LogLevel.INFO
            else -> LogLevel.ERROR
        }
    }

/**
 * These keys are passed to maskValue; because this is a getter, each read builds a new set, so
 * reportException reads it once.
 */
private val sensitiveCredentialKeys: Set<String>
    get() = setOf(
        "access_token",
        "gamebase_access_token",
        "access_token_secret",
        "authorization_code",
        "code_verifier"
    )

internal fun buildFieldMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    return pairs.toStringFieldsMap()
}

/**
 * Pairs with a null value are dropped. ValueObject, JSONObject, JSONArray, GamebaseException and
 * collections keep their toString under a txt-prefixed key, and maps become JSON text under a
 * txt-prefixed key. Everything else keeps its key and its toString, so "GBCredential" paired with
 * a map becomes txtGBCredential holding JSON.
 */
private fun Array<out Pair<String, Any?>>.toStringFieldsMap(): HashMap<String, String> {
    val hashMap = hashMapOf<String, String>()
    hashMap.putAll(
        filter { pair ->
            pair.second?.let{
                true
            } ?: false
        }.associate { pair ->
            when(pair.second) {
                is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> "txt${pair.first}" to pair.second.toString()
                is Map<*, *> -> "txt${pair.first}" to JsonUtil.toJsonString(pair.second as Map<String, Any>)
                else -> pair.first to pair.second.toString()
            }
        }
    )
    return hashMap
}

/**
 * Writes the package name and the app label into the shared gameInfoFields.
 */
private fun fillGameInfo(context: Context) {
    val applicationInfo = context.applicationInfo
    val packageName = applicationInfo.packageName

    packageName?.apply {
        gameInfoFields["GBGameID"] = packageName
    }

    // A labelRes of 0 or a missing resource makes getString throw; the game name is then left
    // unset or keeps a value from an earlier call.
    try {
        val applicationName =
            context.resources.getString(context.applicationInfo.labelRes)
        gameInfoFields["GBGameName"] = applicationName
    } catch (ignored: Exception) {
    }
}

/**
 * Game info is refreshed only when a context is supplied; the report is then looked up as
 * getInternalReport does.
 */
internal fun initGameInfo(context: Context? = null): GamebaseInternalReport? {
    context?.let { fillGameInfo(it) }
    return getInternalReport(context)
}

private fun createInternalReport(context: Context?): GamebaseInternalReport? {
    // An explicit context wins over the core's application context, then system info's. If none
    // exists, no report is created.
    val ctx = context ?: GamebaseCore.getInstance().getApplicationContext() ?: GamebaseSystemInfo.getInstance().applicationContext
    // The zone type is read from system info when the report is created; the result is null only
    // when no context could be found.
    return ctx?.let {
        GamebaseInternalReport(
            it,
            null,
            GamebaseSystemInfo.getInstance().zoneType,
            null
        )
    }
}

/**
 * The core's report is used first. Otherwise a new report is built if system info already has a
 * context. Failing that, system info is first initialized with the given context, since
 * createInternalReport falls back to it. Nothing here stores a created report, so each call
 * without a core report builds a fresh one.
 */
internal fun getInternalReport(context: Context? = null): GamebaseInternalReport? {
    return GamebaseCore.getInstance().getInternalReport()
        ?: if (GamebaseSystemInfo.getInstance().applicationContext != null) {
            createInternalReport(context)
        } else {
            context?.run {
                GamebaseSystemInfo.getInstance().initialize(this, null)
                createInternalReport(this)
            }
        }
}

/**
 * Both the log level and the outcome part of the stability code come from the exception.
 */
internal fun buildExceptionFields(
    gbException: GamebaseException,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    categoryName: String,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
): Map<String, Any> {
    return buildStabilityReport(
        gbException,
        getLogLevel(gbException),
        getStabilityCodeFuncWithException(gbException),
        internalReport,
        fields,
        categoryName,
        subCategoryName1,
        stabilityCodeSuffix
    )
}

/**
 * No exception fields are added, and the code is simply suffix_category.
 */
internal fun buildLevelFields(
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    categoryName: String,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
): Map<String, Any> {
    return buildStabilityReport(
        null,
        logLevel,
        getStandardStabilityCodeFunc,
        internalReport,
        fields,
        categoryName,
        subCategoryName1,
        stabilityCodeSuffix
    )
}

/**
 * The merge order matters: map plus lets later keys win. Caller fields therefore override game
 * info and common fields, while exception, version and project-type fields override caller fields.
 */
internal fun buildStabilityReport(gbException: GamebaseException?,
                                  logLevel: LogLevel,
                                  getStabilityCodeFunc: (String) -> (String) -> String,
                                  internalReport: GamebaseInternalReport,
                                  fields: Map<String, Any>,
                                  categoryName: String,
                                  subCategoryName1: String?,
                                  stabilityCodeSuffix: String): Map<String, Any> {
    // Curried call: suffix first, then category, for example LOGIN and Auth give LOGIN_Auth with
    // the standard builder.
    val stabilityCode = getStabilityCodeFunc(stabilityCodeSuffix)(categoryName)

    // The subcategory field appears only when a name is given.
    val subCategory1StrMaps = subCategoryName1?.run {
        buildFieldMap("GBSubCategory1" to this)
    } ?: hashMapOf()

    val versionStrMaps = buildFieldMap("GBInternalReportVersion" to internalReport.getReportVersion())

    // The project type code is added only when the report returns one.
    val projectTypeCodeStrMaps = internalReport.getProjectTypeCode()?.run {
        buildFieldMap("GBProjectTypeCode" to this)
    } ?: hashMapOf()

    return internalReport.report(logLevel, categoryName, stabilityCode, gameInfoFields +
            buildCommonFields(stabilityCode) + fields + subCategory1StrMaps + getGBExceptionFields(gbException) + versionStrMaps + projectTypeCodeStrMaps)
}

/**
 * The caller picks the log level, while the stability code still carries the outcome taken from
 * the exception.
 */
internal fun reportExceptionAtLevel(
    gbException: GamebaseException,
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    categoryName: String,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
) {
    buildLevelExceptionFields(gbException, logLevel, internalReport, fields, categoryName, subCategoryName1,
        stabilityCodeSuffix)
}

private fun buildLevelExceptionFields(
    gbException: GamebaseException,
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    categoryName: String,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
) {
    buildStabilityReport(
        gbException,
        logLevel,
        getStabilityCodeFuncWithException(gbException),
        internalReport,
        fields,
        categoryName,
        subCategoryName1,
        stabilityCodeSuffix
    )
}

/**
 * These fields are read fresh for each report, so they reflect the current session state.
 */
private fun buildCommonFields(stabilityCode: String): Map<String, Any> {
    // A missing or unreadable preference yields null, which the toString below turns into the text
    // null rather than dropping the field.
    val lastLoggedInUserId = try {
        PreferencesUtil.getString(
            "auth_last_logged_in_user_id",
            null
        )
    } catch (ignored: Exception) {
        null
    }
    val lastLoggedInIdp = try {
        PreferencesUtil.getString(
            "auth_last_logged_in_idp",
            null
        )
    } catch (ignored: Exception) {
        null
    }
    // Before core initialization the zone comes from the last stored preference and defaults to
    // real; either way it is uppercased, for example REAL.
    val zoneType: String =
        if (GamebaseCore.getInstance().isInitialized()) {
            GamebaseSystemInfo.getInstance().zoneType
        } else {
            try {
                PreferencesUtil.getString(
                    "init_last_user_zone_type",
                    "real"
                ) ?: "real"
            } catch (e: Exception) {
                "real"
            }
        }

    // Being a JSONArray, this value is stored under txtGBNetworkCapabilities as JSON text.
    val networkCapabilities = JSONArray(GamebaseSystemInfo.getInstance().networkCapabilities)

    return buildFieldMap(
        "GBStabilityCode" to stabilityCode,
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion,
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion,
        "GBLaunchingZone" to zoneType.uppercase(Locale.ROOT),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
        "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode,
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().uppercase(Locale.ROOT),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to lastLoggedInUserId.toString(),
        "GBLastLoggedInIDP" to lastLoggedInIdp.toString(),
        "GBNetworkCapabilities" to networkCapabilities
    )
}

/**
 * Checks if the given value is reported as is instead of being converted to a string.
 */
private fun isLoggableValue(value: Any?): Boolean {
    // JSONArray and collections are not listed, so buildAuthProviderFields turns them into plain
    // strings.
    return value != null && (value is ValueObject ||
            value is JSONObject ||
            value is GamebaseException ||
            value is Map<*, *>)
}

/**
 * categoryName is used only as a field key that holds the provider name; the report itself is
 * always filed under Auth.
 */
internal fun reportException(
    gbException: GamebaseException,
    credential: Map<String, Any>?,
    categoryName: String,
    internalReport: GamebaseInternalReport,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
) {
    // A credential without provider_name gives the text null.
    val providerName = if (credential != null) credential["provider_name"].toString() else ""

    // mask sensitive credential values before they are logged and reported
    val credentialSanitized = LinkedHashMap<String, Any?>()
    val sensitiveKeys = sensitiveCredentialKeys
    // Each value goes through maskValue before anything else sees it, so the debug log shows only
    // masked values; the LinkedHashMap keeps the entry order.
    credential?.entries?.forEach { entry ->
        val sanitizedValue = maskValue(entry.key, entry.value, sensitiveKeys)
        Logger.d("GamebaseInternalReport", "masked credential => ${entry.key} : $sanitizedValue")
        credentialSanitized[entry.key] = sanitizedValue
    }

    val fieldMap = hashMapOf<String, Any>()
    fieldMap.putAll(buildFieldMap(categoryName to providerName))
    val credentialFields = credentialSanitized.toMutableMap()
    // The forcing-mapping entries become top-level fields and are removed so they do not also
    // appear inside GBCredential.
    if (credentialFields.containsKey("GBForcingMappingKey")) {
        fieldMap.putAll(buildFieldMap("GBForcingMappingKey" to credentialFields["GBForcingMappingKey"]))
        credentialFields.remove("GBForcingMappingKey")
    }
    if (credentialFields.containsKey("GBForcingMappingTicket")) {
        fieldMap.putAll(buildFieldMap("GBForcingMappingTicket" to credentialFields["GBForcingMappingTicket"]))
        credentialFields.remove("GBForcingMappingTicket")
    }
    // The remaining entries are serialized as JSON under txtGBCredential.
    fieldMap.putAll(buildFieldMap("GBCredential" to credentialFields))
    // thirdIdPCode stays inside the credential and is also copied to its own field.
    credentialFields["thirdIdPCode"]?.let {
        fieldMap.putAll(buildFieldMap("GBLoginThirdIDPCode" to it.toString()))
    }

    buildExceptionFields(
        gbException,
        internalReport,
        fieldMap,
        "Auth",
        subCategoryName1,
        stabilityCodeSuffix
    )
}

/**
 * Purchase failures use the category Purchase, have no subcategory and take their level from the
 * exception.
 */
internal fun reportPurchaseException(
    gbException: GamebaseException,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildPurchaseExceptionFields(gbException, internalReport, fields, stabilityCodeSuffix)
}

private fun buildPurchaseExceptionFields(
    gbException: GamebaseException,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildStabilityReport(
        gbException,
        getLogLevel(gbException),
        getPurchaseStabilityCodeFuncWithException(gbException),
        internalReport,
        fields,
        "Purchase",
        null,
        stabilityCodeSuffix
    )
}

/**
 * This level variant has no exception fields; its code is GB_PUR_ plus the suffix.
 */
internal fun reportPurchaseLevelError(
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildPurchaseLevelFields(logLevel, internalReport, fields, stabilityCodeSuffix)
}

private fun buildPurchaseLevelFields(
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildStabilityReport(
        null,
        logLevel,
        getPurchaseStabilityCodeFunc,
        internalReport,
        fields,
        "Purchase",
        null,
        stabilityCodeSuffix
    )
}

/**
 * Transfer failures are filed under Auth with the subcategory TransferAccount.
 */
internal fun reportTransferAccountError(
    gbException: GamebaseException,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildTransferAccountFields(gbException, internalReport, fields, stabilityCodeSuffix)
}

private fun buildTransferAccountFields(
    gbException: GamebaseException,
    internalReport: GamebaseInternalReport,
    fields: Map<String, Any>,
    stabilityCodeSuffix: String
) {
    buildExceptionFields(
        gbException,
        internalReport,
        fields,
        "Auth",
        "TransferAccount",
        stabilityCodeSuffix
    )
}

/**
 * provider_name is set to auth first, so a provider_name entry in credentialInfo replaces it. The
 * merged map is then masked and reported by reportException.
 */
internal fun buildAuthProviderFields(
    gbException: GamebaseException,
    auth: String,
    credentialInfo: Map<String, Any?>?,
    categoryName: String,
    internalReport: GamebaseInternalReport,
    subCategoryName1: String?,
    stabilityCodeSuffix: String
) {
    val fieldMap = mutableMapOf<String, Any>()
    fieldMap.putAll(
        buildFieldMap(
            "provider_name" to auth
        )
    )
    credentialInfo?.run {
        val tempMap = mutableMapOf<String, Any>()

        entries.forEach { entry ->
            val key = entry.key
            val value = entry.value
            // Structured values are kept as they are for buildFieldMap to serialize, and
            // everything else becomes its toString, so a null value turns into the text null.
            tempMap[key] = if (isLoggableValue(value)) value!! else value.toString()
        }

        fieldMap.putAll(tempMap)
    }

    reportException(
        gbException,
        fieldMap,
        categoryName,
        internalReport,
        subCategoryName1,
        stabilityCodeSuffix
    )
}

internal fun reportVersionMismatched(funcName: String, errorLog: String) {
    // ExponentialRule decides whether the block runs, and the key is a fixed prefix plus funcName,
    // for example reportVersionMismatched.login.
    reportWithRule("reportVersionMismatched.$funcName", ExponentialRule()) {
        reportFuncPayload(funcName, errorLog)
    }
}

/**
 * Returns null when no report can be obtained, so nothing is sent.
 */
internal fun reportFuncPayload(
    funcName: String?,
    errorLog: String?,
    gbException: GamebaseException? = null,
    payload: JSONObject? = null
): Unit? = getInternalReport()?.reportWithPayload(funcName, errorLog, gbException, payload)

internal fun reportFuncError(
    funcName: String?,
    errorLog: String? = null,
    gbException: GamebaseException? = null
) {
    // Does nothing when no report can be obtained.
    getInternalReport()?.reportError(funcName, errorLog, gbException)
}

internal fun logError(errorLog: String) {
    // Does nothing when no report can be obtained.
    getInternalReport()?.reportErrorLog(errorLog)
}
