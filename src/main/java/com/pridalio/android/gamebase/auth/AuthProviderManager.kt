/*
 * Manages the identity-provider (IdP) adapters. initialize turns each IdP entry in the launching
 * data into an AuthProviderConfiguration and loads a matching adapter: guest is built in, and the
 * others are found by reflection. Both are kept in maps keyed by IdP name. login, logout and
 * withdraw look up that adapter, stop with a callback error if it is missing or reported an
 * initialization error, and otherwise delegate through callback adapters. The AllIdPs variants run
 * the per-provider calls concurrently and report one combined result. Launching-info updates push
 * fresh IdP info and remote settings into the stored configurations. Until initialize has run,
 * every lookup finds nothing.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.guest.GuestAuthProvider
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListener
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.util.ValidationUtil.EmptyStringChecker
import com.pridalio.android.gamebase.util.ReflectionUtil
import com.pridalio.android.gamebase.validation.ArgumentValidator
import com.pridalio.android.gamebase.validation.ExceptionChecker
import com.pridalio.android.gamebase.validation.RequiredParamValidator
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AuthProviderManager : LaunchingInfoListener {
    /**
     * Holds only the adapters that were created and initialized without throwing. It is keyed by
     * the exact IdP name from the launching data, so lookups are case-sensitive.
     */
    private val authProviders: MutableMap<String, AuthProvider> = HashMap()
    /**
     * Gets an entry for every map-valued IdP entry, even when no adapter could be loaded for it. A
     * name can therefore have a configuration but no provider.
     */
    private val initSettings: MutableMap<String, AuthProviderConfiguration> = HashMap()
    /**
     * Any failure, including a missing class or a missing static create(), becomes
     * ReflectionException, which initialize treats as "adapter module not present". For example,
     * "Google" resolves to com.pridalio.android.gamebase.auth.google.AuthProviderFactory.
     */
    private fun createAuthProvider(providerName: String): AuthProvider {
        try {
            // ignore case
            if ("guest".equals(providerName, ignoreCase = true)) {
                return GuestAuthProvider()
            }
            val lowerCaseProviderName = providerName.lowercase()
            val providerFactoryName = "com.pridalio.android.gamebase.auth.$lowerCaseProviderName.AuthProviderFactory"
            val providerFactoryClass = ReflectionUtil.forName(providerFactoryName)
            val factoryMethod = providerFactoryClass.getMethod("create")
            // A cast failure here, like any reflection failure, is caught below and rethrown as
            // ReflectionException.
            return factoryMethod.invoke(null) as AuthProvider
        } catch (e: Exception) {
            throw ReflectionException("Not supported provider($providerName)", e)
        }
    }

    fun getProviderNames(): Set<String> {
        // This is the live key view of the map, not a copy, so it reflects later initialize calls.
        // It lists only loaded adapters.
        return authProviders.keys
    }

    fun getAuthProviderProfile(providerName: String): AuthProviderProfile? {
        ArgumentValidator.checkParam(providerName, "providerName")
        return getProvider(providerName)?.profile
    }

    fun getUserId(providerName: String): String? {
        ArgumentValidator.checkParam(providerName, "providerName")
        return getProvider(providerName)?.userId
    }

    // === Login ====================================================
    fun isLoggedOut(providerName: String?): Boolean {
        // A null or empty name, or a name with no loaded adapter, counts as logged out rather than
        // as an error.
        if (EmptyStringChecker.isEmpty(providerName)) {
            return true
        }
        val authProvider = authProviders[providerName] ?: return true
        return authProvider.isLoggedOut
    }

    // === Withdraw ====================================================
    fun withdrawAllIdPs(activity: Activity, providers: Set<String>, callback: GamebaseCallback?) {
        // Each provider's callback-based withdraw is wrapped in suspendCoroutine, so its async job
        // finishes only when that callback fires. If one callback never fires, the final callback
        // is never invoked. If a callback fires twice, the second resume throws.
        CoroutineLauncher.launch("AuthProviderManager.idPWithdraw") {
            val results = coroutineScope {
                providers.map { providerName ->
                    async {
                        suspendCoroutine<Pair<String, GamebaseException?>> { cont ->
                            withdraw(activity, providerName, GamebaseCallback { exception ->
                                cont.resume(providerName to exception)
                            })
                        }
                    }
                }.awaitAll()
            }
            // Reports the first failure, or success when every provider succeeded
            val failedResult = results.firstOrNull { it.second != null }
            callback?.onCallback(failedResult?.second)
        }
    }

    // === Login / Logout ====================================================
    fun getAccessToken(providerName: String): String? {
        ArgumentValidator.checkParam(providerName, "providerName")
        return getProvider(providerName)?.accessToken
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every loaded adapter gets every result, and nothing is filtered by request code here.
        for (providerName in authProviders.keys) {
            authProviders[providerName]
                ?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * @return the adapter version mismatch error, or null
     */
    fun initialize(activity: Activity,
                   allIdpInfoMap: Map<String, Any>?,
                   remoteSetting: Map<String, Any>?,
                   isSandbox: Boolean): GamebaseException? {
        // A null map loads no providers, and null is returned because no adapter means no version
        // mismatch.
        if (allIdpInfoMap == null) {
            Logger.d("AuthProviderManager", "Launching data does not have IDP information.")
            return null
        }
        val nlsStringSet = GamebaseSystemInfo.getInstance().gamebaseLanguage.localizedStringContainer
        val launchingInfo = Gamebase.Launching.getLaunchingInformations()
        var clientId: String? = null
        // Any missing or wrongly typed gbid/clientId value leaves clientId null. The "gbid" key is
        // still visited by the loop below like any other IdP name.
        try {
            @Suppress("UNCHECKED_CAST")
            val gbId = allIdpInfoMap["gbid"] as Map<String, Any>?
            clientId = gbId?.get("clientId") as String?
        } catch (e: Exception) {
            // ignored
        }
        // One SDK-info map is built and handed to every IdP configuration.
        val sdkInfoMap = createSdkInfo(isSandbox, launchingInfo, clientId)
        for (idpName in allIdpInfoMap.keys) {
            @Suppress("UNCHECKED_CAST")
            val idPInfo = allIdpInfoMap[idpName] as? Map<String, Any?>
            if (idPInfo == null) {
                continue
            }
            val providerConfig =
                AuthProviderConfiguration(idpName, sdkInfoMap, idPInfo, remoteSetting)
            providerConfig.setLocalizedStringContainer(nlsStringSet)
            // The configuration is stored before the adapter is created. login can then tell "IdP
            // unknown" (no configuration) apart from "module not present" (configuration but no
            // adapter).
            initSettings[idpName] = providerConfig
            try {
                val authProvider = createAuthProvider(idpName)
                Logger.v("AuthProviderManager", "authProvider.initialize($idpName)")
                authProvider.initialize(activity, providerConfig)
                // The adapter is registered before the version check, so a mismatched adapter
                // stays usable.
                authProviders[idpName] = authProvider
                // At the first mismatch the loop stops, and IdPs later in the iteration order get
                // neither a configuration nor an adapter.
                if (!Gamebase.getSDKVersion().equals(authProvider.adapterVersion, ignoreCase = true)) {
                    return createAdapterVersionError(idpName, authProvider)
                }
            } catch (e: ReflectionException) {
                // A missing adapter module is only logged, and the loop goes on to the next IdP.
                Logger.d("AuthProviderManager", "[$idpName]: Not found the idp adapter module.")
            } catch (e: AbstractMethodError) {
                e.printStackTrace()
                Logger.w("AuthProviderManager", "[$idpName]: AbstractMethodError : " + e.message)
            }
        }
        return null
    }

    fun withdraw(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        // The checks run in order: empty name, no adapter, then initialization error. Each reports
        // through the callback (if any) and returns without calling the provider.
        if (EmptyStringChecker.isEmpty(providerName)) {
            callback?.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER))
            return
        }
        Logger.d("AuthProviderManager", "withdraw($providerName)")
        val provider = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d("AuthProviderManager", "Withdraw Error($providerName) : $message")
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, message))
            return
        }
        // An adapter whose own initialization failed cannot withdraw, and its stored error is
        // passed through unchanged.
        val error = provider.initializeError
        if (ExceptionChecker.isNotSuccess(error)) {
            Logger.d("AuthProviderManager", "Withdraw Error($providerName, $error)")
            callback?.onCallback(error)
            return
        }
        provider.withdraw(activity, WithdrawCallbackAdapter(providerName, callback))
    }

    /**
     * Same checks as withdraw, but the activity may be null and is passed to the adapter as is.
     */
    fun logout(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
        if (EmptyStringChecker.isEmpty(providerName)) {
            callback?.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER))
            return
        }
        Logger.d("AuthProviderManager", "logout($providerName)")
        val provider = getProvider(providerName)
        if (provider == null) {
            val message = "Auth '$providerName' adapter is not exist."
            Logger.d("AuthProviderManager", "Logout Error($providerName) : $message")
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, message))
            return
        }
        val error = provider.initializeError
        if (ExceptionChecker.isNotSuccess(error)) {
            Logger.d("AuthProviderManager", "Logout Error($providerName, $error)")
            callback?.onCallback(error)
            return
        }
        provider.logout(activity, LogoutCallbackAdapter(providerName, callback))
    }

    fun logoutAllIdPs(activity: Activity?, providers: Set<String>, callback: GamebaseCallback?) {
        // Mirrors withdrawAllIdPs. Logouts run concurrently, and the first failure in set order,
        // or null, is reported once all have called back.
        CoroutineLauncher.launch("AuthProviderManager.idPLogout") {
            val results = coroutineScope {
                providers.map { providerName ->
                    async {
                        suspendCoroutine<Pair<String, GamebaseException?>> { cont ->
                            logout(activity, providerName, GamebaseCallback { exception ->
                                cont.resume(providerName to exception)
                            })
                        }
                    }
                }.awaitAll()
            }
            // Reports the first failure, or success when every provider succeeded
            val failedResult = results.firstOrNull { it.second != null }
            callback?.onCallback(failedResult?.second)
        }
    }

    fun getInitSettings(providerName: String?): AuthProviderConfiguration? {
        ArgumentValidator.checkParam(providerName, "providerName")
        // Case-sensitive lookup. It returns the same mutable configuration object that login later
        // modifies.
        return initSettings[providerName]
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        val allIdpInfo = launchingInfo.idpInfo
        // IdP info is applied first, then the forced remote settings. A JSONException in the
        // second step is only logged.
        updateIdPInfo(allIdpInfo)
        val tcgbClientRemoteSettings = launchingInfo.tcgbForceRemoteSettings
        try {
            val jsonString = tcgbClientRemoteSettings?.toJsonString()
            val remoteSettingsMap = JsonUtil.toMap(jsonString)
            updateRemoteSettings(remoteSettingsMap)
        } catch (e: JSONException) {
            Logger.e("AuthProviderManager", "LaunchingInfo doesn't have foreRemoteSettings field.")
        }
    }

    // === Inner Functions ====================================================
    private fun updateIdPInfo(launchingIdPInfo: Map<String, Any>) {
        // Only IdPs already configured by initialize are updated, and new names in the launching
        // data are ignored. A configured IdP missing from the update gets null passed as its info.
        for (key in initSettings.keys) {
            try {
                val providerConfig = initSettings[key]
                @Suppress("UNCHECKED_CAST")
                val info = launchingIdPInfo[key] as Map<String, Any?>?
                providerConfig?.setLaunchingIdpInfo(info)
            } catch (e: Exception) {
                Logger.e("AuthProviderManager", e.toString())
            }
        }
    }

    private fun updateRemoteSettings(remoteSettings: Map<String, Any?>) {
        // Every stored configuration receives the same settings map under this group name.
        setGroupValue("launching.tcgbClient.remoteSettings", remoteSettings)
    }

    private fun setGroupValue(groupName: String, value: Any?) {
        for (key in initSettings.keys) {
            initSettings[key]?.putExtra(groupName, value)
        }
    }

    private fun getProvider(providerName: String?): AuthProvider? {
        ArgumentValidator.checkParam(providerName, "providerName")
        return authProviders[providerName]
    }

    private fun createSdkInfo(
            isSandbox: Boolean,
            launchingInfo: LaunchingInfo,
            clientId: String?
    ): Map<String, Any?> {
        return SdkInfoMap(isSandbox, launchingInfo, clientId)
    }

    private fun createAdapterVersionError(
            providerName: String,
            authProvider: AuthProvider
    ): GamebaseException {
        // The message is built as "Gamebase.getSDKVersion(X) != <describe(name)>
        // Provider.getAdapterVersion(Y)", and the same text is logged, reported and returned.
        val message = "Gamebase.getSDKVersion(" + Gamebase.getSDKVersion() +
                ") != " + EmptyStringChecker.describe(providerName) +
                " Provider.getAdapterVersion(" + authProvider.adapterVersion + ")"
        val error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.AuthProviderManager", 1, message)
        Logger.w("AuthProviderManager", message)
        // The mismatch is reported here as well as returned to the caller of initialize.
        reportVersionMismatched("Check Auth Adapter Version($providerName)", message)
        return error
    }

    /**
     * idp 로그인을 시도합니다.
     *
     * @param activity         액티비티
     * @param providerName     로그인을 시도할 idP의 이름입니다.
     * @param additionalInfo   authProvider config에 추가로 설정하고싶은 정보가 있다면
     * Map 형태로 정의하여 전달합니다.
     * @param loginCallback    비동기 호출이 이루어진 이후 콜백에 의해서 이벤트를 받습니다.
     */
    fun login(activity: Activity?,
              providerName: String,
              additionalInfo: Map<String, Any>?,
              loginCallback: GamebaseDataCallback<AuthCredential>?) {
        Logger.d("AuthProviderManager", "login()")
        // Validation order: activity, empty name, configuration, adapter, initialization error.
        // Each failure reports null credential plus an error and returns before the provider is
        // touched.
        if (activity == null) {
            val requiredParamValidateException = RequiredParamValidator.missingParam(
                    "activity"
            )
            notifyInvalidParameter(providerName, requiredParamValidateException, loginCallback)
            return
        }
        if (providerName.isEmpty()) {
            val requiredParamValidateException = RequiredParamValidator.missingParam(
                    "providerName"
            )
            notifyInvalidParameter(providerName, requiredParamValidateException, loginCallback)
            return
        }
        // The configuration is checked before the adapter. An IdP absent from the launching data
        // therefore yields AUTH_IDP_LOGIN_INVALID_IDP_INFO even when its module is present.
        val providerConfiguration =
                getInitSettings(providerName)
        if (providerConfiguration == null) {
            val message = "IdP info($providerName) is not exist! Check build module or Gamebase console."
            Logger.w("AuthProviderManager", "Invalid provider initSettings: $message")
            loginCallback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.AuthProviderManager",
                            GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO,
                            message
                    )
            )
            return
        }
        Logger.d("AuthProviderManager", "All AuthProviders : $authProviders")
        val provider = getProvider(providerName)
        if (provider == null) {
            Logger.w("AuthProviderManager", "Not supported provider.")
            loginCallback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.AuthProviderManager",
                            GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER,
                            providerName
                    )
            )
            return
        }
        val error = provider.initializeError
        // The adapter's own error is attached to the AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR,
        // with the IdP name as message.
        if (!GamebaseError.isSuccess(error)) {
            Logger.w("AuthProviderManager", "[$providerName] initialize failed", error)
            loginCallback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.AuthProviderManager",
                            GamebaseError.AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR,
                            providerName,
                            error
                    )
            )
            return
        }

        // Reapplies the current localized strings on each login, replacing the container set
        // during initialize.
        providerConfiguration.setLocalizedStringContainer(GamebaseSystemInfo
                .getInstance().gamebaseLanguage.localizedStringContainer
        )

        // This writes into the shared configuration kept in initSettings, so the values stay there
        // until the next login for this IdP overwrites them.
        providerConfiguration.setUserAdditionalInfo(additionalInfo)
        // Sets the third-IdP fields for this login. For example, logging in to "a" with
        // thirdIdPCode "b" stores "b", and if adapter "b" is loaded it also attaches that adapter
        // and its configuration. A code that is empty or equal to the provider name ignoring case
        // ("A" for "a") clears all three fields.
        if (additionalInfo != null && additionalInfo.containsKey("thirdIdPCode")) {
            val thirdIdPCode = additionalInfo["thirdIdPCode"] as String?
            val thirdAuthProvider = getProvider(thirdIdPCode)
            if (EmptyStringChecker.isEmpty(thirdIdPCode) || providerName.equals(thirdIdPCode, ignoreCase = true)) {
                providerConfiguration.removeInfo("thirdIdPCode")
                providerConfiguration.removeInfo(
                    "thirdAuthProvider"
                )
                providerConfiguration.removeInfo(
                    "thirdAuthProviderConfiguration"
                )
            } else {
                providerConfiguration.setThirdIdPCode(thirdIdPCode)
                // The code is kept even when no adapter is loaded for it, but the adapter and
                // configuration fields are cleared so none from an earlier login remain.
                if (thirdAuthProvider != null) {
                    providerConfiguration.thirdAuthProvider = thirdAuthProvider
                    val thirdConfig = getInitSettings(thirdIdPCode)
                    providerConfiguration.thirdAuthProviderConfiguration = thirdConfig
                } else {
                    providerConfiguration.removeInfo(
                            "thirdAuthProvider")
                    providerConfiguration.removeInfo(
                            "thirdAuthProviderConfiguration")
                }
            }
        } else {
            // With no thirdIdPCode key, all three fields are cleared so that values from a
            // previous login do not leak into this one.
            providerConfiguration.removeInfo("thirdIdPCode")
            providerConfiguration.removeInfo("thirdAuthProvider")
            providerConfiguration.removeInfo(
                "thirdAuthProviderConfiguration"
            )
        }
        provider.login(activity, providerConfiguration, LoginCallbackAdapter(loginCallback))
    }

    private fun notifyInvalidParameter(
            providerName: String,
            requiredParamValidateException: GamebaseException,
            loginCallback: GamebaseDataCallback<AuthCredential>?) {
        Logger.d("AuthProviderManager", "[$providerName] required parameter invalid", requiredParamValidateException)
        // The validation exception becomes the cause of an INVALID_PARAMETER error, and the
        // credential is always null.
        loginCallback?.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.INVALID_PARAMETER, requiredParamValidateException))
    }

    companion object {
        /**
         * Built on every access from the current guest UUID with a fixed prefix. JvmStatic lets
         * Java call it as a static getter.
         */
        @JvmStatic
        val guestUuidKey: String
            get() = "GAMEBASE" + GamebaseSystemInfo.getInstance().guestUUID
    }
}
