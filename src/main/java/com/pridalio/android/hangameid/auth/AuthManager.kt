package com.pridalio.android.hangameid.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.pridalio.android.hangameid.AuthActionType
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.IxrorioIDCallback
import com.pridalio.android.hangameid.IxrorioIDDataCallback
import com.pridalio.android.hangameid.IxrorioIDError
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.TokenType
import haac.ApiException
import haac.IxrorioException
import haac.ClientException
import haac.NetworkException
import haac.ConnectionException
import haac.ServerException
import haac.WebViewException
import haad.Logger
import com.pridalio.android.hangameid.http.ApiEndpoints
import com.pridalio.android.hangameid.http.AuthApi
import com.pridalio.android.hangameid.http.SecureParameterManager
import com.pridalio.android.hangameid.util.PreferencesUtil
import com.pridalio.android.hangameid.util.ResourceUtil
import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Process-wide singleton holding one pending callback per flow. Login flows (WebView, Custom Tab,
 * SNS code, SNS token) share loginInProgress and loginCallback, so only one login of any kind can
 * be set up at a time.
 */
object AuthManager {
    private lateinit var applicationContext: Context
    private var authToken: AuthToken? = null
    private var loginCallback: IxrorioIDDataCallback<AuthToken>? = null

    private var identityVerificationCallback: IxrorioIDDataCallback<AuthVerificationResponse>? = null

    private var withdrawCallback: IxrorioIDCallback? = null

    /**
     * Each flag is claimed with getAndSet(true) on entry and released on a fetch failure, on a
     * request result, or just before the activity launches. It therefore guards only the setup
     * window, not the time the activity is on screen.
     */
    val loginInProgress = AtomicBoolean(false)
    val identityVerificationInProgress = AtomicBoolean(false)
    val withdrawInProgress = AtomicBoolean(false)

    /**
     * Once true, fetchApiUrl answers immediately without a request. Only initialize or an
     * explicit setApiUrlFetched(false) makes the next flow fetch again.
     */
    private val apiUrlFetched = AtomicBoolean(false)

    private var lastAction = ""

    /**
     * Shared error (code 9000) returned when a flow of the same kind has already claimed its
     * in-progress flag.
     */
    private val alreadyInProgressError = IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", IxrorioIDError.AUTH_ALREADY_IN_PROGRESS_ERROR)

    /**
     * Returns null until IxrorioID is initialized. The value read is the one written by
     * saveSnsCode under the same key.
     */
    @Synchronized
    fun getLastSnsCode(): String? {
        Logger.info("AuthManager", "getLastSnsCode()")

        if (!IxrorioID.isInitialized()) {
            Logger.error("AuthManager", "getLastSnsCode() failed")
            return null
        }

        return PreferencesUtil.getString(
            applicationContext,
            "com.pridalio.android.ixrorio.easylogin.snscode",
            null,
            true
        )
    }

    @Synchronized
    fun setApiUrlFetched(isFetched: Boolean) {
        apiUrlFetched.set(isFetched)
    }

    /**
     * Resets the fetched flag so the first flow after initialization re-fetches the API URLs.
     */
    fun initialize(context: Context) {
        ApiEndpoints.clearUrls(context)
        setApiUrlFetched(false)
    }

    /**
     * Calls made before a first fetch completes each start their own request, because the flag is
     * set only on success.
     */
    internal fun fetchApiUrl(context: Context, onFetchApiUrl: (ixrorioIDException : ConnectionException?) -> Unit) {
        Logger.info("AuthManager","fetchApiUrl()")

        if (apiUrlFetched.get()) {
            onFetchApiUrl(null)
            return
        }

        Logger.verbose("AuthManager", "isUrlFetched == false")

        AuthApi.fetchConfig(
            context,
            object : AuthApi.Companion.AuthCallback<Void?> {
                override fun onSuccess(data: Void?) {
                    // The flag and applicationContext are set before the callback runs, so
                    // continuations may rely on applicationContext.
                    setApiUrlFetched(true)
                    applicationContext = context.applicationContext
                    ResourceUtil.launchOnMain { onFetchApiUrl(null) }
                }

                override fun onError(error: Exception?) {
                    // Fetch errors are wrapped with this class's domain before being passed to the
                    // caller.
                    ResourceUtil.launchOnMain { onFetchApiUrl(ConnectionException("com.pridalio.android.hangameid.auth.AuthManager", error!!)) }
                }
            },
        )
    }

    /**
     * Opens the login page in an in-app WebView.
     *
     * @param activity Current Activity for starting AuthActivity.
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun openLoginWebView(activity: Activity, callback: IxrorioIDDataCallback<AuthToken>?) {
        Logger.info("AuthManager","openLoginWebView()")
        lastAction = "openLoginWebView()"
        // getAndSet returns the previous value. True means another login holds the flag, so this
        // call fails with 9000 and leaves the pending loginCallback untouched.
        if (loginInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("openLoginWebView")
            callback?.onCallback(null, alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                // The flag must be released on failure, or every later login would be rejected as
                // already in progress.
                loginInProgress.set(false)
                callback?.onCallback(null, ixrorioIDException)
                return@fetchApiUrl
            }

            // The callback is stored before launch. onActivityResult delivers it for the LOGIN
            // request code and then nulls it.
            loginCallback = callback
            SecureParameterManager.generate()

            val intent = Intent(activity, AuthActivity::class.java)
            intent.putExtra("authActionType", AuthActionType.WEBVIEW_LOGIN)
            loginInProgress.set(false)
            activity.startActivityForResult(intent, AuthRequestCode.LOGIN.code)
        }
    }

    /**
     * Clears the cached authorization token.
     */
    private fun clearAuthToken() {
        authToken = null
    }

    /**
     * Opens the identity verification WebView.
     * @param activity Current Activity for starting AuthActivity.
     * @param oAuthVerificationToken A token required to open this view.
     * @param callback Callback receiving the [AuthVerificationResponse] or [IxrorioIDException].
     */
    fun openIdentityVerificationView(
        activity: Activity,
        oAuthVerificationToken: String?,
        callback: IxrorioIDDataCallback<AuthVerificationResponse>?,
    ) {
        Logger.info("AuthManager","openIdentityVerificationView()")

        lastAction = "openIdentityVerificationView()"
        // Arguments are validated before the flag is claimed, so a missing token (error 9001
        // naming the parameter) never blocks later calls.
        if (oAuthVerificationToken.isNullOrBlank()) {
            callback?.onCallback(null, IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", IxrorioIDError.AUTH_NULL_OR_EMPTY_PARAMETER, "oAuthVerificationToken", null))
            return
        }

        if (identityVerificationInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("openIdentityVerificationView")
            callback?.onCallback(null, alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                identityVerificationInProgress.set(false)
                callback?.onCallback(null, ixrorioIDException)
                return@fetchApiUrl
            }

            identityVerificationCallback = callback
            identityVerificationInProgress.set(false)

            val intent = Intent(activity, AuthActivity::class.java)
            intent.putExtra("authActionType", AuthActionType.WEBVIEW_VERIFICATION)
            intent.putExtra("oauth_verification_token", oAuthVerificationToken)
            activity.startActivityForResult(intent, AuthRequestCode.IDENTITY_VERIFICATION.code)
        }
    }

    /**
     * Opens the login page in a Custom Tab.
     *
     * @param activity The current activity.
     * @param customTabsBrowser Package name of the browser to launch the Custom Tab.
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun openLoginCustomTabs(activity: Activity, customTabsBrowser: String, callback: IxrorioIDDataCallback<AuthToken>?) {
        lastAction = "openLoginCustomTabs()"
        if (loginInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("openLoginCustomTabs")
            callback?.onCallback(null, alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                loginInProgress.set(false)
                callback?.onCallback(null, ixrorioIDException)
                return@fetchApiUrl
            }

            loginCallback = callback
            SecureParameterManager.generate()

            val intent = Intent(activity, CustomTabActivity::class.java)
            intent.putExtra("customTabsBrowser", customTabsBrowser)
            loginInProgress.set(false)
            activity.startActivityForResult(intent, AuthRequestCode.LOGIN.code)
        }
    }

    /**
     * Opens the login page in a Custom Tab when a supporting browser is found, otherwise in a WebView.
     *
     * @param activity The current activity.
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun openLoginView(activity: Activity, callback: IxrorioIDDataCallback<AuthToken>?) {
        Logger.info("AuthManager","openLoginView()")

        // A null or blank browser package falls back to the in-app WebView.
        val defaultCustomTabsBrowser = CustomTabConstants.getCustomTabsPackage(activity)
        if (!defaultCustomTabsBrowser.isNullOrBlank()) {
            openLoginCustomTabs(activity, defaultCustomTabsBrowser, callback)
        } else {
            openLoginWebView(activity, callback)
        }
    }

    /**
     * Requests a login using an SNS access token previously issued by a supported SNS SDK.
     *
     * @param activity Current Activity used for the login flow.
     * @param snsCode The snsCode of the linked account
     * @param snsClientId The client id of the app that requested the token to the respective SNS provider
     * @param snsToken The SNS Access Token.
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun loginWithSnsToken(
        activity: Activity,
        snsCode: String,
        snsClientId: String,
        snsToken: String,
        callback: IxrorioIDDataCallback<AuthToken>,
    ) {
        // Token login with an access token and no redirect URI.
        requestSnsLogin(activity, snsCode, snsClientId, snsToken, null, TokenType.ACCESS_TOKEN, callback)
    }

    /**
     * Starts AuthActivity to follow the redirect_uri returned by the server.
     *
     * @param activity Current Activity used for the SNS login flow.
     * @param redirectUri The redirect_uri provided by the server during login with code flow
     * @param snsCode The snsCode of the Ixrorio ID linked to the SNS account.
     */
    private fun startSnsLogin(activity: Activity, redirectUri: String, snsCode: String) {
        // Uses the SNS_LOGIN request code, so the result is handled by the SNS_LOGIN branch of
        // onActivityResult.
        activity.startActivityForResult(
            createSnsRedirectIntent(activity, redirectUri, snsCode),
            AuthRequestCode.SNS_LOGIN.code,
        )
    }

    /**
     * Stores the given context without calling applicationContext on it.
     */
    fun setContext(context: Context) {
        applicationContext = context
    }

    /**
     * Starts the Ixrorio ID login flow using an authorization code previously obtained from an SNS provider.
     *
     * @param activity The current activity.
     * @param snsCode SNS provider identifier
     * @param snsAuthCode Authorization code returned by the SNS login SDK.
     * @param snsRedirectUri Redirect URI sent along with the authorization code.
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun loginWithCode(
        activity: Activity,
        snsCode: String,
        snsAuthCode: String,
        snsRedirectUri: String?,
        callback: IxrorioIDDataCallback<AuthToken>,
    ) {
        Logger.info("AuthManager", "loginWithCode : $snsCode")
        lastAction = "loginWithCode($snsCode)"

        if (loginInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("loginWithCode")
            callback.onCallback(null, alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                loginInProgress.set(false)
                callback.onCallback(null, ixrorioIDException)
                return@fetchApiUrl
            }

            // The request runs in a new scope on Dispatchers.Default, not tied to any lifecycle.
            // onFailure hands the callback back to the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                SecureParameterManager.generate()
                // Parameters are reset first, so the state sent here is the one
                // handleLoginRedirect compares the response against. orEmpty sends an empty string
                // when a value is null.
                val state = SecureParameterManager.current.state.orEmpty()
                val codeChallenge = SecureParameterManager.current.codeChallenge.orEmpty()

                val response = AuthApi.authorizeBySnsCode(
                    context = activity.applicationContext,
                    snsCode = snsCode,
                    snsAuthCode = snsAuthCode,
                    state = state,
                    codeChallenge = codeChallenge,
                    redirectUri = snsRedirectUri,
                )

                response
                    .onSuccess { jsonObject ->
                        loginInProgress.set(false)
                        // loginCallback is set only when a redirect is needed. When a code comes
                        // back directly, the callback is answered here.
                        handleLoginRedirect(snsCode, jsonObject, callback::onCallback) { redirectUri ->
                            loginCallback = callback
                            startSnsLogin(activity, redirectUri, snsCode)
                        }
                    }
                    .onFailure { error ->
                        loginInProgress.set(false)
                        // The cast requires every failure from the request to be a
                        // IxrorioIDException; any other type throws ClassCastException inside the
                        // coroutine.
                        SecureParameterManager.clear()
                        ResourceUtil.launchOnMain { callback.onCallback(null, error as IxrorioIDException) }
                    }
            }
        }
    }

    /**
     * Starts the Ixrorio ID login flow using an access token previously obtained from an SNS provider.
     *
     * @param activity The current activity.
     * @param snsCode The snsCode of the SNS account.
     * @param snsClientId The client id of the app associated with the access token.
     * @param snsToken The access token obtained from the SNS SDK.
     * @param tokenType The Token type of the SNS access token
     * @param callback Callback receiving the [AuthToken] or [IxrorioIDException].
     */
    fun loginWithSns(activity: Activity, snsCode: String, snsClientId: String, snsToken: String, tokenType: TokenType, callback: IxrorioIDDataCallback<AuthToken>) {
        requestSnsLogin(activity, snsCode, snsClientId, snsToken, null, tokenType, callback)
    }

    private fun requestSnsLogin(
        activity: Activity,
        snsCode: String,
        snsClientId: String,
        snsToken: String,
        snsRedirectUri: String?,
        tokenType: TokenType,
        callback: IxrorioIDDataCallback<AuthToken>,
    ) {
        Logger.info("AuthManager", "loginWithSns : $snsCode")
        lastAction = "loginWithSns($snsCode)"

        if (loginInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("loginWithSns")
            callback.onCallback(null, alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                loginInProgress.set(false)
                callback.onCallback(null, ixrorioIDException)
                return@fetchApiUrl
            }

            CoroutineScope(Dispatchers.Default).launch {
                SecureParameterManager.generate()
                val state = SecureParameterManager.current.state.orEmpty()
                val codeChallenge = SecureParameterManager.current.codeChallenge.orEmpty()

                val response = AuthApi.authorizeBySnsToken(
                    context = activity.applicationContext,
                    snsCode = snsCode,
                    snsClientId = snsClientId,
                    snsToken = snsToken,
                    state = state,
                    codeChallenge = codeChallenge,
                    domain = snsRedirectUri,
                    tokenType = tokenType,
                )

                response
                    .onSuccess { jsonObject ->
                        loginInProgress.set(false)
                        handleLoginRedirect(snsCode, jsonObject, callback::onCallback) { redirectUri ->
                            loginCallback = callback
                            startSnsLogin(activity, redirectUri, snsCode)
                        }
                    }
                    .onFailure { error ->
                        loginInProgress.set(false)
                        SecureParameterManager.clear()
                        ResourceUtil.launchOnMain { callback.onCallback(null, error as IxrorioIDException) }
                    }
            }
        }
    }

    /**
     * Outcomes are checked in order: code, then redirect_uri, then error. optString yields an
     * empty string for missing keys, so absent fields count as blank. For example,
     * {"code":"c","state":"s"} with stored state "s" produces a token, while {"redirect_uri":"u"}
     * only triggers onRedirect.
     */
    fun handleLoginRedirect(
        snsCode: String,
        jsonObject: JSONObject,
        onHandleFinished: (authToken: AuthToken?, ixrorioIDException: IxrorioIDException?) -> Unit,
        onRedirect: (redirectUri: String) -> Unit,
    ) {
        ResourceUtil.launchOnMain {
            val code = jsonObject.optString("code")
            val state = jsonObject.optString("state")
            val redirect = jsonObject.optString("redirect_uri")
            val error = jsonObject.optString("error")
            val errorDescription = jsonObject.optString("error_description")

            when {
                code.isNullOrBlank().not() -> {
                    // A code whose state differs from the stored one is rejected with 310, and the
                    // parameters are cleared.
                    if (state != SecureParameterManager.current.state) {
                        SecureParameterManager.clear()
                        onHandleFinished(null, IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", IxrorioIDError.AUTH_INVALID_STATE_CODE))
                    } else {
                        val codeVerifier = SecureParameterManager.current.codeVerifier
                        // Combines the server's code with the locally kept code verifier and
                        // persists snsCode for getLastSnsCode.
                        val authToken = AuthToken(code, codeVerifier, snsCode)
                        saveSnsCode(authToken)
                        SecureParameterManager.clear()
                        onHandleFinished(authToken, null)
                    }
                }
                redirect.isNullOrBlank().not() -> {
                    // Parameters are kept for the redirect flow. The SNS_LOGIN branch of
                    // onActivityResult clears them.
                    onRedirect(redirect)
                }
                else -> {
                    // Message is "error : error_description". With both fields missing it is " :
                    // ".
                    val ixrorioIDException = IxrorioIDException("com.pridalio.android.hangameid.auth.AuthManager", IxrorioIDError.AUTH_GET_CODE_FAILED, "$error : $errorDescription")
                    SecureParameterManager.clear()
                    onHandleFinished(null, ixrorioIDException)
                }
            }
        }
    }

    private fun createSnsRedirectIntent(activity: Activity, redirectUri: String, snsCode: String): Intent {
        val intent = Intent(activity, AuthActivity::class.java)
        intent.putExtra("redirect_uri", redirectUri)
        intent.putExtra("sns_code", snsCode)
        intent.putExtra("authActionType", AuthActionType.SNS_REDIRECT_URI)
        return intent
    }

    /**
     * Opens the withdrawal (service unlink) WebView.
     *
     * @param activity The current activity.
     * @param withdrawToken A token required to present the withdrawal page.
     * @param callback Callback receiving the result.
     *
     * If no withdrawToken is provided, a failure is returned.
     */
    fun openWithdrawView(activity: Activity, withdrawToken: String?, callback: IxrorioIDCallback?) {
        Logger.info("AuthManager","openWithdrawView()")
        lastAction = "openWithdrawView()"

        if (withdrawToken.isNullOrBlank()) {
            callback?.onCallback(
                IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", IxrorioIDError.AUTH_NULL_OR_EMPTY_PARAMETER, "withdrawToken", null),
            )
            return
        }

        if (withdrawInProgress.getAndSet(true)) {
            logPreviousAuthInProgress("openWithdrawView")
            callback?.onCallback(alreadyInProgressError)
            return
        }

        fetchApiUrl(activity.applicationContext) { ixrorioIDException ->
            if (ixrorioIDException != null) {
                withdrawInProgress.set(false)
                callback?.onCallback(ixrorioIDException)
                return@fetchApiUrl
            }

            withdrawCallback = callback

            val intent = Intent(activity, AuthActivity::class.java)
            intent.putExtra("authActionType", AuthActionType.WITHDRAW)
            intent.putExtra("withdraw_token", withdrawToken)
            withdrawInProgress.set(false)
            activity.startActivityForResult(intent, AuthRequestCode.WITHDRAW.code)
        }
    }

    /**
     * Null maps to -1, the value of Activity.RESULT_OK. IxrorioException kinds not listed keep
     * their own code.
     */
    private fun toErrorCode(exception: Exception?): Int {
        if (exception == null) {
            return IxrorioIDError.SUCCESS
        }
        if (exception is IxrorioException) {
            return when (exception) {
                is NetworkException -> {
                    // MalformedURLException is an IOException, so it must be tested first to yield
                    // 203 rather than 201.
                    if (exception.cause is MalformedURLException) {
                        IxrorioIDError.NETWORK_MALFORMED_URL
                    } else if (exception.cause is IOException) {
                        IxrorioIDError.NETWORK_CONNECTION_FAILED
                    } else {
                        IxrorioIDError.NETWORK_HTTP_ERROR
                    }
                }
                is WebViewException -> IxrorioIDError.WEBVIEW_ERROR
                is ConnectionException -> IxrorioIDError.FAILED_REQUEST_URLS
                is ApiException -> exception.code
                is ClientException -> exception.code
                is ServerException -> exception.code
                else -> exception.code
            }
        } else {
            exception.printStackTrace()
            Logger.warn("AuthManager", "Unknown Exception : ${exception.message}")
            // Any exception outside IxrorioException becomes 9999.
            return IxrorioIDError.UNKNOWN_ERROR
        }
    }

    fun finishWithError(activity: Activity, exception: Exception?) {
        finishWithResult(activity, exception, null)
    }

    /**
     * The exception travels as the "intentException" extra, added to data when given. With no
     * exception, data is passed unchanged with result -1. Example: a NetworkException caused by
     * MalformedURLException gives result code 203.
     */
    fun finishWithResult(activity: Activity, exception: Exception?, data: Intent?) {
        val intent = if (exception != null) {
            if (data != null) {
                data.putExtra("intentException", exception)
                data
            } else {
                Intent().putExtra("intentException", exception)
            }
        } else {
            null
        }
        activity.setResult(toErrorCode(exception), intent ?: data)
    }

    /**
     * Always returns true, even for request codes it does not handle. Exceptions are logged and
     * swallowed, so a callback may then never be called.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        try {
            Logger.debug("AuthManager", "AuthManager onActivityResult():requestCode=$requestCode|resultCode=$resultCode")
            // The typed getSerializable exists from API 33. Older releases use the untyped get
            // with a cast.
            val intentException = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.extras?.getSerializable("intentException", IxrorioIDException::class.java)
            } else {
                data?.extras?.get("intentException") as IxrorioIDException?
            }

            if (requestCode == AuthRequestCode.LOGIN.code) {
                // Parameters are cleared for every login result, whatever resultCode is.
                SecureParameterManager.clear()
                loginCallback?.let { callback ->
                    val id = authToken
                    // The callback receives the token held by storeToken together with an error
                    // built from resultCode and any carried exception.
                    callback.onCallback(id, IxrorioIDError.newError(intentException?.domain ?: "com.pridalio.android.hangameid.auth.AuthManager", resultCode, intentException?.message, intentException?.cause))
                    loginCallback = null
                }

                // Clears the token after delivery so the next login cannot return it.
                clearAuthToken()
            } else if (requestCode == AuthRequestCode.SNS_LOGIN.code) {
                SecureParameterManager.clear()
                loginCallback?.let { callback ->
                    val id = authToken
                    callback.onCallback(id, IxrorioIDError.newError(intentException?.domain ?: "com.pridalio.android.hangameid.auth.AuthManager", resultCode, intentException?.message, intentException?.cause))
                    loginCallback = null
                }
                clearAuthToken()
            } else if (requestCode == AuthRequestCode.IDENTITY_VERIFICATION.code) {
                identityVerificationCallback?.let { callback ->
                    if (intentException != null) {
                        callback.onCallback(null, IxrorioIDError.newError(intentException.domain ?: "com.pridalio.android.hangameid.auth.AuthManager", resultCode, intentException.message, intentException.cause))
                        identityVerificationCallback = null
                    } else {
                        // The response is read only when no exception was carried back.
                        val verificationResponse =
                            data?.getParcelableExtra<AuthVerificationResponse>("verification_response")

                        callback.onCallback(verificationResponse, IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", resultCode))
                        identityVerificationCallback = null
                    }
                }
            } else if (requestCode == AuthRequestCode.WITHDRAW.code) {
                withdrawCallback?.let { callback ->
                    callback.onCallback(IxrorioIDError.newError("com.pridalio.android.hangameid.auth.AuthManager", resultCode))
                    withdrawCallback = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.warn("AuthManager", "AuthManager onActivityResult() error:${e.message.toString()}")
        }
        // Always reports the result as handled.
        return true
    }

    private fun logPreviousAuthInProgress(processName: String) {
        Logger.error(
            "AuthManager",
            "Previous Auth process ($processName) is not finished. Try after that previous one is finished.",
        )
    }

    /**
     * Holds the token until the LOGIN or SNS_LOGIN result hands it to loginCallback.
     */
    fun storeToken(authToken: AuthToken) {
        this.authToken = authToken
        saveSnsCode(authToken)
    }

    // Save last SNS Code
    private fun saveSnsCode(authToken: AuthToken) {
        PreferencesUtil.putValue(
            applicationContext,
            "com.pridalio.android.ixrorio.easylogin.snscode",
            authToken.snsCode,
            true,
        )
    }
}
