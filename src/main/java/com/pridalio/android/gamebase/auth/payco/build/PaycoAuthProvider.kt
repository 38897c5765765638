/*
 * Adapts the Payco login SDK to the AuthProvider interface. initialize checks the console settings
 * and configures the PaycoLoginManager singleton. login runs the SDK login and then fetches the
 * member profile before it reports a credential. logout and withdraw clear the stored state.
 * Errors found in initialize go into lastException instead of being thrown, so callers must ask
 * getInitializeError, and the activity from login is kept so onActivityResult can forward results
 * until logout or withdraw resets it.
 */
package com.pridalio.android.gamebase.auth.payco.build

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.check.ParameterChecker
import com.pridalio.android.paycologin.EnvType
import com.pridalio.android.paycologin.LangType
import com.pridalio.android.paycologin.OnLoginListener
import com.pridalio.android.paycologin.OnLogoutListener
import com.pridalio.android.paycologin.OnMemberProfileListener
import com.pridalio.android.paycologin.PaycoLoginError
import com.pridalio.android.paycologin.PaycoLoginExtraResult
import com.pridalio.android.paycologin.PaycoLoginManager
import com.pridalio.android.paycologin.PaycoLoginManagerConfiguration
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile

/**
 * Initialization failures are not thrown; they are kept in lastException and returned by getInitializeError().
 */
class PaycoAuthProvider : AuthProvider {
    /**
     * Empty until initialize runs; getProviderName returns it, and each AuthCredential built after
     * login uses it.
     */
    private var providerName : String = ""
    /**
     * Only login sets this, and logout and withdraw clear it; initialize leaves it unset, so
     * onActivityResult does nothing before the first login.
     */
    private var activity : Activity? = null
    /**
     * Null until a member profile arrives after login, and null again after logout or withdraw.
     */
    private var userProfile: PaycoAuthProviderProfile? = null
    /**
     * Each checking pass in initialize overwrites this, so a later successful initialize clears an
     * earlier error.
     */
    private var lastException : GamebaseException? = null

    override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")
        Logger.d(TAG, "Auth Payco Adapter Version: $adapterVersion")
        Logger.d(TAG, "Payco SDK Version: $sdkVersion")

        // Get info from ConsoleConfiguration
        providerName = authProviderConfiguration.providerName
        val clientId = authProviderConfiguration.clientId
        val clientSecret = authProviderConfiguration.clientSecret
        val consoleAdditionalInfo = authProviderConfiguration.additionalInfo

        // Check input parameter
        lastException = ParameterChecker.check(clientId, "clientId")
            ?: ParameterChecker.check(clientSecret, "clientSecret")
            ?: ParameterChecker.check(consoleAdditionalInfo, "console Additional Information")
        // The elvis chain stops at the first check that returns an error, so only the first
        // missing value is reported, and initialize returns without configuring the SDK.
        if (lastException != null) {
            return
        }

        // Get additional info from ConsoleConfiguration
        var serviceCode = consoleAdditionalInfo!![ParamName.SERVICE_CODE] as String?
        var appName = consoleAdditionalInfo[ParamName.SERVICE_NAME] as String?
        if (TextUtils.isEmpty(appName)) {
            // TextUtils.isEmpty treats both null and an empty string as missing, so either case
            // falls back to the app name from the configuration.
            appName = authProviderConfiguration.appName
        }
        if (TextUtils.isEmpty(serviceCode)) {
            // A missing or empty service_code defaults to IXRORIO, so serviceCode is non-null from
            // here on.
            serviceCode = "IXRORIO"
        }
        val languageCode = authProviderConfiguration.getDeviceLanguageCode()
        val sandbox = authProviderConfiguration.isSandbox
        val debugMode = authProviderConfiguration.isDebugMode
        val zoneType = authProviderConfiguration.zoneType

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "clientId: $clientId")
        Logger.i(TAG, "serviceCode: $serviceCode")
        Logger.i(TAG, "appName: $appName")
        Logger.i(TAG, "deviceLanguageCode: $languageCode")
        Logger.i(TAG, "isDebugMode: $debugMode")
        Logger.i(TAG, "isSandbox: $sandbox")

        // Check additional parameter
        lastException = ParameterChecker.check(providerName, "mProviderName")
            ?: ParameterChecker.check(clientId, "clientId")
            ?: ParameterChecker.check(clientSecret, "clientSecret")
            ?: ParameterChecker.check(languageCode, "languageCode")
        // This second pass repeats the clientId and clientSecret checks and adds providerName and
        // languageCode, so a blank provider name or language code also stops initialization before
        // the SDK is configured.
        if (lastException != null) {
            return
        }

        // Payco Login Manager Configuration
        val envType = if (sandbox || isTestZone(zoneType)) {
            // DEMO when sandbox is set or isTestZone(zoneType) is true; REAL only when both are false.
            EnvType.DEMO
        } else {
            EnvType.REAL
        }

        // The builder gets the defaulted serviceCode and appName, the language code goes through
        // LangType.getLangType, and init below receives the activity's application context rather
        // than the activity itself.
        val paycoLoginManagerConfiguration = PaycoLoginManagerConfiguration.Builder()
            .setServiceProviderCode(serviceCode)
            .setClientId(clientId)
            .setClientSecret(clientSecret)
            .setAppName(appName)
            .setEnvType(envType)
            .setLangType(LangType.getLangType(languageCode))
            .setDebug(debugMode)
            .build()

        // Initialize
        PaycoLoginManager.getInstance().init(activity.applicationContext, paycoLoginManagerConfiguration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = this.activity
        // Results are dropped while no login activity is held, that is before the first login and
        // after logout or withdraw.
        if (activity != null) {
            val loginManager = PaycoLoginManager.getInstance()
            loginManager.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    override fun getProviderName(): String {
        return providerName
    }

    override fun isAvailable(): Boolean {
        // Returns true whether or not initialize succeeded; a failed setup shows up only through
        // getInitializeError.
        return true
    }

    override fun getAdapterVersion(): String {
        // Same source as the adapterVersion value logged in initialize.
        return PaycoVersionInfo.version
    }

    override fun getUserId(): String? {
        return userProfile?.userId
    }

    override fun getProfile(): AuthProviderProfile? {
        return userProfile
    }

    override fun getAccessToken(): String? {
        val loginManager = PaycoLoginManager.getInstance()
        // The token is read from the manager on every call, so this class keeps no copy of it.
        return loginManager.accessToken
    }

    /**
     * Success takes two SDK calls: the login, then getMemberProfile with the access token read in
     * onLogin. onSuccess fires only after the profile arrives, and a failure in either step
     * reaches onFail through toGamebaseException.
     */
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginListener?) {
        Logger.d(TAG, "login()")
        Logger.d(TAG, "authProviderConfiguration:$authProviderConfiguration")

        val onLoginListener: OnLoginListener = object : OnLoginListener {
            override fun onLogin(paycoLoginExtraResult: PaycoLoginExtraResult?) {
                Logger.d(TAG, "login successful.")
                val loginManager = PaycoLoginManager.getInstance()
                val accessToken = loginManager.accessToken

                loginManager.getMemberProfile(accessToken, object : OnMemberProfileListener {
                    override fun onMemberProfile(paycoMemberProfile: PaycoMemberProfile?) {
                        // A null member profile gives an empty user id rather than a failure, so
                        // onSuccess still fires.
                        val userId = paycoMemberProfile?.idNo ?: ""

                        Logger.i(TAG, "userId: $userId")
                        // Uses the access token read in onLogin, the same one sent to
                        // getMemberProfile.
                        val token = AuthCredential(providerName, accessToken, null)
                        // Assigned before the callback runs, so getUserId and getProfile() already return
                        // it inside the callback.
                        userProfile = PaycoAuthProviderProfile(userId)
                        callback?.onSuccess(token, userProfile)
                    }

                    override fun onFail(paycoLoginError: PaycoLoginError?) {
                        logError("getMemberProfile", paycoLoginError)
                        callback?.onFail(toGamebaseException(paycoLoginError))
                    }
                })
            }

            override fun onCancel() {
                Logger.d(TAG, "login canceled.")
                callback?.onCancel(null as Intent?)
            }

            override fun onFail(paycoLoginError: PaycoLoginError?) {
                logError("login", paycoLoginError)
                callback?.onFail(toGamebaseException(paycoLoginError))
            }
        }

        // Stored before the SDK login starts, so onActivityResult forwards any activity result
        // that arrives during login.
        this.activity = activity

        // Payco Login
        PaycoLoginManager.getInstance().login(activity, onLoginListener)
    }

    override fun getInitializeError(): GamebaseException? {
        return lastException
    }

    /**
     * onSuccess runs right after the logout request is made and does not wait for
     * OnLogoutListener. Whether that succeeds or fails is only logged, and the activity parameter
     * is not used.
     */
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutListener?) {
        Logger.d(TAG, "logout()")

        val onLogoutListener: OnLogoutListener = object : OnLogoutListener {
            override fun onLogout() {
                Logger.d(TAG, "logout successful.")
            }

            override fun onFail(paycoLoginError: PaycoLoginError?) {
                logError("logout", paycoLoginError)
            }
        }

        // Payco Logout
        PaycoLoginManager.getInstance().logout(onLogoutListener)

        // With the activity and profile cleared, getUserId and getProfile return null and
        // onActivityResult stops forwarding.
        this.activity = null
        userProfile = null
        callback?.onSuccess()
    }

    /**
     * Performs the same SDK logout and state clearing as logout, with only the log text differing;
     * the activity parameter is not used.
     */
    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawListener?) {
        Logger.d(TAG, "withdraw()")

        val onLogoutListener: OnLogoutListener = object : OnLogoutListener {
            override fun onLogout() {
                Logger.d(TAG, "withdraw successful.")
            }

            override fun onFail(paycoLoginError: PaycoLoginError?) {
                logError("withdraw", paycoLoginError)
            }
        }

        // Payco Logout
        PaycoLoginManager.getInstance().logout(onLogoutListener)

        this.activity = null
        userProfile = null
        callback?.onSuccess()
    }

    /**
     * The match ignores case: "Beta" returns true, while null or "real" return false, so with
     * sandbox off those give EnvType.REAL.
     */
    private fun isTestZone(zoneType: String?) =
        zoneType.equals("alpha", ignoreCase = true) || zoneType.equals("beta", ignoreCase = true)

    /**
     * The safe calls let a null error still be logged, with each field printed as null.
     */
    private fun logError(reason: String, paycoLoginError: PaycoLoginError?) {
        Logger.w(TAG,
            reason + " failed: code(" +
                paycoLoginError?.errorCode + "), " +
                "message(" + paycoLoginError?.errorMessage + "), " +
                "displayMessage(" + paycoLoginError?.displayMessage + ")")
    }

    /**
     * A null error becomes code 3999 in DOMAIN. A Payco error becomes code 3009 in DOMAIN, built
     * by newError from an inner PaycoLoginSDK exception that carries Payco's errorCode and
     * errorMessage.
     */
    private fun toGamebaseException(paycoLoginError: PaycoLoginError?): GamebaseException {
        val gamebaseException: GamebaseException

        if (paycoLoginError == null) {
            gamebaseException = GamebaseException(
                DOMAIN,
                3999,
                "onFail() called but PaycoLoginError object is null."
            )
        }
        else {
            gamebaseException = GamebaseError.newError(
                DOMAIN, 3009,
                GamebaseException(
                    "PaycoLoginSDK",
                    paycoLoginError.errorCode,
                    paycoLoginError.errorMessage
                )
            )
        }

        return gamebaseException
    }

    companion object {
        /**
         * TAG prefixes every log line here; DOMAIN is the error domain for both codes built in
         * toGamebaseException.
         */
        private val TAG = "AuthPayco"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.payco.AuthPayco"
        private val adapterVersion = PaycoVersionInfo.version
        /**
         * Only logged during initialize.
         */
        private val sdkVersion = "1.5.17"

        /**
         * Keys looked up in the console additional-info map during initialize.
         */
        private object ParamName {
            val SERVICE_CODE = "service_code"
            val SERVICE_NAME = "service_name"
        }

    }
}
