/*
 * Adapts IxrorioID login to the Gamebase AuthProvider contract. initialize checks the clientId and
 * provider name, then configures the IxrorioID SDK, and records any failure for
 * getInitializeError. login runs in a coroutine. There, suspendManualLogin either opens the
 * IxrorioID login view, or first logs in through a third IdP provider and hands that token to
 * IxrorioID. Each callback-based step is wrapped in suspendCancellableCoroutine and resumed by one
 * of the callback classes. The resulting one-time code and code verifier become an AuthCredential
 * delivered on the UI thread, while logout and withdraw only clear local state.
 */
package com.pridalio.android.gamebase.auth.ixrorio

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.AuthorizationProtocolType
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.cache.AuthProviderOptions
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.check.ParameterChecker
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.validation.ExceptionChecker
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.IxrorioIDConfiguration
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.ServerType
import com.pridalio.android.hangameid.TokenType
import com.pridalio.android.hangameid.auth.AuthToken
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Auth provider backed by IxrorioID. Login either opens the Ixrorio login view or first logs in
 * through a third IdP provider and passes its token to IxrorioID. Success yields a credential
 * holding the one-time code and code verifier.
 */
class AuthIxrorio : AuthProvider {
    /**
     * Activity from the latest login. onActivityResult forwards results only while this is
     * non-null.
     */
    private var mCurrentActivity: Activity? = null

    /**
     * Outcome of initialize: null when every check and IxrorioID.init passed, otherwise the error
     * that stopped it. It is also null before initialize has run, so getInitializeError reports no
     * error then.
     */
    private var mInitializeResult: GamebaseException? = null

    /**
     * Set by initialize from the configuration and empty until then. It is reused as provider_name
     * in the credential and inside error messages.
     */
    private var providerName: String = ""

    /**
     * Credential from the last successful login. logout and withdraw reset it to null.
     */
    var mCredential: AuthCredential? = null

    override fun getProviderName(): String {
        return providerName
    }

    /**
     * Bridges IxrorioID.loginWithThirdParty into a suspend call. LoginCallback resumes it with the
     * token and the mapped exception, which is null when IxrorioID reports success.
     */
    private suspend fun suspendLoginIxrorioWithThirdParty(
        activity: Activity,
        thirdPartyCode: String,
        paramMap: HashMap<String, String>
    ): Pair<AuthToken?, GamebaseException?> = suspendCancellableCoroutine { cont ->
        Logger.v(TAG, "suspendLoginIxrorioWithThirdParty($thirdPartyCode)")
        IxrorioID.loginWithThirdParty(activity, thirdPartyCode, paramMap, LoginCallback(cont, this))
    }

    /**
     * Suspends until the IxrorioID login view reports back through LoginViewCallback, then returns
     * the token or the mapped error.
     */
    private suspend fun suspendOpenIxrorioLoginView(
        activity: Activity
    ): Pair<AuthToken?, GamebaseException?> = suspendCancellableCoroutine { cont ->
        Logger.v(TAG, "suspendOpenIxrorioLoginView()")
        IxrorioID.openLoginView(activity, LoginViewCallback(cont, this))
    }

    /**
     * Runs the third IdP provider's own login and suspends until ThirdIdPLoginCallback resumes
     * with its credential or an error. If that provider failed to initialize, it resumes at once
     * with error 3006 wrapping the cause, and the provider's login is never called.
     */
    private suspend fun suspendThirdIdPLogin(
        activity: Activity,
        authProvider: AuthProvider,
        authProviderConfiguration: AuthProviderConfiguration
    ): Pair<AuthCredential?, GamebaseException?> = suspendCancellableCoroutine { cont ->
        Logger.v(TAG, "suspendThirdIdPLogin()")

        var exception: GamebaseException? = authProvider.getInitializeError()

        // init failed, return initialize exception
        if (!GamebaseError.isSuccess(exception)) {
            Logger.w(TAG, "[$providerName] initialize failed. stop login", exception)

            val error = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                3006,
                providerName, exception
            )
            CoroutineLauncher.resumeSafely(cont, Pair(null, error))
            return@suspendCancellableCoroutine
        }

        // The token kind is set on the passed configuration object itself, before that provider's
        // login reads it.
        authProviderConfiguration.setTokenKind("SESSION_COMPATIBLE_SNS")
        authProvider.login(activity, authProviderConfiguration, ThirdIdPLoginCallback(cont))
    }

    /**
     * Returns the IxrorioID token for the given third party code. For "ixrorio" it goes straight
     * to the login view. For any other code, a third IdP provider and its configuration must both
     * be present (otherwise error 3202), and that provider's login must succeed. Its token is then
     * handed to IxrorioID in a parameter map whose keys depend on the code. Errors from every
     * stage are returned in the pair, never thrown.
     */
    internal suspend fun suspendManualLogin(
        activity: Activity,
        thirdPartyCode: String,
        authProviderConfiguration: AuthProviderConfiguration
    ): Pair<AuthToken?, GamebaseException?> {
        Logger.v(TAG, "suspendManualLogin($thirdPartyCode)")
        // Plain Ixrorio login needs no third IdP provider or configuration.
        if (thirdPartyCode == "ixrorio") {
            return suspendOpenIxrorioLoginView(activity)
        }

        val thirdAuthProvider: AuthProvider? = authProviderConfiguration.thirdAuthProvider
        val thirdAuthProviderConfiguration: AuthProviderConfiguration? = authProviderConfiguration.thirdAuthProviderConfiguration

        if (thirdAuthProvider == null) {
            val errorMessage = "IdP info($thirdPartyCode) is not exist! Check build module or Gamebase console."
            val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                    3202,
                    errorMessage
            )
            Logger.w(TAG, errorMessage)
            return Pair(null, error)
        }

        if (thirdAuthProviderConfiguration == null) {
            val errorMessage = "IdP Configuration info($thirdPartyCode) is not exist! Check build module or Gamebase console."
            val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                    3202,
                    errorMessage
            )
            Logger.w(TAG, errorMessage)
            return Pair(null, error)
        }

        val (thirdIdPLoginData, thirdIdPLoginError) = suspendThirdIdPLogin(
            activity = activity,
            authProvider = thirdAuthProvider,
            authProviderConfiguration = thirdAuthProviderConfiguration
        )

        // it may be canceled(null) or failed
        if (ExceptionChecker.isNotSuccess(thirdIdPLoginError) || thirdIdPLoginData == null) {
            Logger.w(TAG, thirdIdPLoginError?.message)
            return Pair(null, thirdIdPLoginError)
        }

        // thirdPartyCode is always sent. The remaining keys depend on the code and on the third
        // IdP's protocol.
        val paramMap = HashMap<String, String>()
        paramMap["thirdPartyCode"] = thirdPartyCode

        // form changes per each third part
        if (thirdPartyCode == "google") {
            Logger.d(TAG, "thirdIdPLoginData : $thirdIdPLoginData")
            paramMap["clientId"] = thirdAuthProviderConfiguration.clientId!!

            // An OIDC login sends the access token typed as OPEN_ID_TOKEN. Any other protocol
            // sends the authorization code together with the redirect URI.
            if (thirdIdPLoginData.authorizationProtocol == AuthorizationProtocolType.oidc.name) {
                paramMap["clientId"] = thirdAuthProviderConfiguration.clientId!!
                paramMap["token"] = thirdIdPLoginData.accessToken
                paramMap["tokenType"] = TokenType.OPEN_ID_TOKEN.name
            } else {
                paramMap["authCode"] = thirdIdPLoginData.authorizationCode
                // Uses callbackUrl from launchingIdpInfo. If the map is null, the key is missing
                // or the value is not a String, the !! or the cast throws. A fixed callback is
                // then chosen by zoneType: alpha, beta, or a default for any other zone.
                val redirectUri = try {
                    thirdAuthProviderConfiguration.launchingIdpInfo!!["callbackUrl"] as String
                } catch (ignore: Exception) {
                    when (thirdAuthProviderConfiguration.zoneType) {
                        "alpha" -> "https://alpha-id.login.example/oauth/callback"
                        "beta" -> "https://beta-id.login.example/oauth/callback"
                        else -> "https://id.login.example/oauth/callback"
                    }
                }
                paramMap["redirectUri"] = redirectUri
            }
            // only the keys are logged, the values hold tokens and auth codes
            Logger.d(TAG, "paramMap : ${paramMap.keys}")
        } else {
            // Every non-Google third party sends only its clientId and the access token, besides
            // thirdPartyCode.
            paramMap["clientId"] = thirdAuthProviderConfiguration.clientId!!
            paramMap["token"] = thirdIdPLoginData.accessToken
        }
        return suspendLoginIxrorioWithThirdParty(activity, thirdPartyCode, paramMap)
    }

    override fun getInitializeError(): GamebaseException? {
        return mInitializeResult
    }

    override fun getOptions(): AuthProviderOptions {
        return AuthProviderOptions()
    }

    /**
     * No access token, user id or profile is kept by this provider. The login result is held only
     * in mCredential.
     */
    override fun getAccessToken(): Nothing? {
        return null
    }

    /**
     * Always reports available, whether or not initialize succeeded.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    override fun getAdapterVersion(): String {
        return "2.81.0"
    }

    override fun getUserId(): Nothing? {
        return null
    }

    override fun getProfile(): Nothing? = null

    /**
     * Forwards results using the activity stored by login. Results that arrive before login, or
     * after logout or withdraw, are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val currentActivity = mCurrentActivity
        if (currentActivity != null) {
            IxrorioID.onActivityResult(currentActivity, requestCode, resultCode, data)
        }
    }

    /**
     * Checks clientId, then the provider name, and only then calls IxrorioID.init with the built
     * configuration. If any check fails, init is skipped. The first failing check, or an error
     * thrown by init, ends up in mInitializeResult.
     */
    override fun initialize(activity: Activity, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")
        Logger.d(TAG, "Auth Ixrorio Adapter Version: $adapterVersion")
        Logger.d(TAG, "Ixrorio SDK Version: ${IxrorioID.getVersion()}")

        providerName = authProviderConfiguration.providerName
        val clientId = authProviderConfiguration.clientId

        val additionalInfo = authProviderConfiguration.additionalInfo
        var exception = ParameterChecker.check(clientId, "clientId")
        // Recorded now so that a missing clientId is reported even though the block below is
        // skipped.
        mInitializeResult = exception

        if (exception == null) {
            // service_name from additionalInfo overrides the app name when it is present.
            val serviceName = additionalInfo["service_name"] as String? ?: authProviderConfiguration.appName
            Logger.v(TAG, "serviceName: $serviceName")

            // Sandbox always forces ALPHA. Otherwise zoneType "alpha" in any letter case (for
            // example "Alpha") picks ALPHA, and any other value picks REAL.
            val serverType: ServerType
            if (authProviderConfiguration.isSandbox) {
                serverType = ServerType.ALPHA
            } else {
                val zoneType = authProviderConfiguration.zoneType
                serverType = if (zoneType.equals("alpha", ignoreCase = true)) ServerType.ALPHA else ServerType.REAL
                Logger.v(TAG, "serverType: $serverType")
            }

            val debugLog = authProviderConfiguration.isDebugMode
            Logger.v(TAG, "debugLog: $debugLog")

            // providerName must also pass before IxrorioID.init runs.
            exception = ParameterChecker.check(providerName, "mProviderName")
                ?: ParameterChecker.check(clientId, "clientId")
            if (exception == null) {
                val ixrorioConfig = IxrorioIDConfiguration.Builder()
                    .setClientId(clientId)
                    .setServiceName(serviceName)
                    .setServerType(serverType)
                    .setShowDebugLog(debugLog)  // show logging for debug
                    .setSvcId("mobile")
                // An IxrorioIDException is mapped through toGamebaseException, which yields null
                // if IxrorioID counts it as success. Any other exception becomes error 3006.
                try {
                    IxrorioID.init(activity.applicationContext, ixrorioConfig.build())
                    Logger.d(TAG, "IxrorioID : isInitialized? " + IxrorioID.isInitialized())
                } catch (e: IxrorioIDException) {
                    exception = toGamebaseException(e)
                } catch (e: Exception) {
                    exception = GamebaseError.newError(
                        "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                        3006,
                        e
                    )
                }
            }
            // Replaces the earlier clientId-only result with the outcome of the later checks and
            // init.
            mInitializeResult = exception
        }
    }

    /**
     * Returns at once. The flow runs in a coroutine and ends with either onSuccess or onFail,
     * called on the UI thread when the listener is non-null.
     */
    override fun login(
        activity: Activity,
        authProviderConfiguration: AuthProviderConfiguration,
        callback: AuthProvider.LoginListener?
    ) {
        Logger.d(TAG, "login()")
        Logger.d(TAG, "authProviderConfiguration:$authProviderConfiguration")
        // Kept so that onActivityResult can forward results to IxrorioID. After logout or withdraw
        // clears it, activity results are dropped.
        mCurrentActivity = activity
        CoroutineLauncher.launch("AuthIxrorio.login()") {
            var thirdPartyCode = authProviderConfiguration.thirdIdPCode
            // A null or empty third IdP code means plain Ixrorio login.
            if (thirdPartyCode.isNullOrEmpty()) thirdPartyCode = "ixrorio"
            Logger.v(TAG, "thirdPartyCode = $thirdPartyCode")

            val (ixrorioAuthToken, ixrorioException) =
                suspendManualLogin(activity, thirdPartyCode, authProviderConfiguration)

            // Even when IxrorioID reports success, both the one-time code and the code verifier
            // must be non-empty, or login fails.
            if (GamebaseError.isSuccess(ixrorioException)) {
                val authorizationCode = ixrorioAuthToken?.code
                val codeVerifier = ixrorioAuthToken?.codeVerifier

                var errorMessage = ""
                if (authorizationCode.isNullOrEmpty()) {
                    errorMessage = "Login is succeeded, but one time code is null!"
                }
                if (codeVerifier.isNullOrEmpty()) {
                    // If both are empty, this later message is the one reported.
                    errorMessage = "Login is succeeded, but codeVerifier is null!"
                }

                // The IxrorioID-domain error 3999 is nested as the cause of the error 3009 given
                // to the listener.
                if (authorizationCode.isNullOrEmpty() || codeVerifier.isNullOrEmpty()) {
                    val id3PException = GamebaseError.newErrorWithAppendMessage(
                        "IxrorioID",
                        3999,
                        errorMessage
                    )
                    val exception = GamebaseError.newError(
                        "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                        3009,
                        id3PException
                    )
                    Logger.w(TAG, "IxrorioID login failed : ${exception.toJson()}")
                    runOnUiThread {
                        callback?.onFail(exception)
                    }
                    return@launch
                }

                Logger.d(TAG, "IxrorioID login successful.")

                // The credential pairs the one-time code with its code verifier, adds the provider
                // name, and carries the Gamebase server OS code in lowercase as sub_code.
                val lowerCaseOSCode = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer.lowercase()
                val ixrorioAuthCredentialData: MutableMap<String, Any> = hashMapOf(
                    "provider_name" to providerName,
                    "authorization_code" to authorizationCode,
                    "sub_code" to lowerCaseOSCode,
                    "code_verifier" to codeVerifier
                )

                val ixrorioTokenExtraParams: MutableMap<String, Any> = hashMapOf()
                Logger.d(TAG, "ixrorioAuthToken.snsCode: ${ixrorioAuthToken!!.snsCode}")
                // The SNS code from the Ixrorio token is passed on under
                // extra_params.thirdIdPCode.
                ixrorioTokenExtraParams["thirdIdPCode"] = ixrorioAuthToken.snsCode

                ixrorioAuthCredentialData["extra_params"] = ixrorioTokenExtraParams
                val credential = AuthCredential(ixrorioAuthCredentialData)
                // Stored before the UI-thread callback is posted, so the credential is already set
                // when onSuccess runs.
                mCredential = credential

                runOnUiThread { callback?.onSuccess(credential, null) }
            } else {
                Logger.w(TAG, "IxrorioID login failed : ${ixrorioException?.toJson()}")
                runOnUiThread { callback?.onFail(ixrorioException!!) }
            }
        }
    }

    /**
     * Clears only local state and makes no IxrorioID call.
     */
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutListener?) {
        Logger.d(TAG, "logout()")

        mCredential = null
        mCurrentActivity = null

        if (callback != null) {
            callback.onSuccess()
        }
    }

    /**
     * Like logout, this only clears the stored credential and activity and reports success.
     * IxrorioID is not called.
     */
    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawListener?) {
        Logger.d(TAG, "withdraw()")

        mCredential = null
        mCurrentActivity = null

        callback?.onSuccess()
    }

    /**
     * @param e IxrorioIDException
     * @return the matching GamebaseException, or null when e is null or successful
     */
    fun toGamebaseException(e: IxrorioIDException?): GamebaseException? {
        if (e == null) {
            return null
        }

        // A IxrorioIDException that IxrorioID counts as success maps to null, the same as no
        // exception.
        if (IxrorioID.isSuccess(e)) {
            return null
        }

        // Code 0 maps to error 3001 and every other code to 3009. Both wrap the IxrorioID details
        // as the cause.
        return when (e.code) {
            0 -> GamebaseError.newError(
                "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                3001,
                toGamebaseExceptionCause(e)
            )
            else -> GamebaseError.newError(
                "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                3009,
                toGamebaseExceptionCause(e)
            )
        }
    }

    private fun toGamebaseExceptionCause(e: IxrorioIDException): GamebaseException {
        // The IxrorioID domain, code, message and cause are kept as the cause of the Gamebase
        // error.
        return GamebaseException(e.domain, e.code, e.message, e.cause)
    }

    companion object {
        private const val TAG = "AuthIxrorio"
    }
}
