/*
 * Adapts the Naver ID login SDK to the AuthProvider contract. initialize configures the SDK from
 * an AuthProviderConfiguration, login runs the SDK's interactive sign-in and then a profile
 * request, and logout and withdraw clear the cached state and end the session. Results reach
 * callers only through the listener given to each call, wrapped as GamebaseError values. Setup
 * failures are not thrown but kept in lastError for getInitializeError. The credential and
 * userProfile fields are filled during login and cleared on failure, logout and withdraw, so
 * getProfile and getUserId reflect only the latest completed login.
 */
package com.pridalio.android.gamebase.auth.naver

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthPreferencesManager
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.naver.build.NidAuthProviderProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.validation.RequiredParamValidator

class AuthNaver : AuthProvider {
    /**
     * Assigned only when a setup step fails and never reset to null, so a later successful
     * initialize on the same instance still reports the earlier error.
     */
    private var lastError: GamebaseException? = null
    private var credential: AuthCredential? = null
    /**
     * Written by ProfileCallback after a valid profile response; getProfile and getUserId read it,
     * so both return null before login completes and after logout or withdraw.
     */
    private var userProfile: NidAuthProviderProfile? = null
    /**
     * Carries out the delete-token and profile API calls for logout, withdraw and login.
     */
    var oauthLogin = NidOAuthLogin()
    /**
     * Chooses the logout path: when true, logout deletes the token on the server through
     * oauthLogin; when false, it only calls the SDK's local logout. Only initialize sets it, and
     * only ever to true.
     */
    private var logoutAndDeleteToken = false

    /**
     * Empty until initialize copies it from the configuration; each AuthCredential built at login
     * carries it.
     */
    private var providerName: String = ""
    override fun getProviderName(): String = providerName

    override fun getAdapterVersion(): String = "2.81.0"

    override fun getInitializeError(): GamebaseException? = lastError

    override fun getProfile(): AuthProviderProfile? = userProfile

    override fun isAvailable(): Boolean = true

    override fun getUserId() = userProfile?.userId

    /**
     * Read directly from the SDK, not from credential, so it reflects whatever token the SDK
     * currently holds.
     */
    override fun getAccessToken() = NaverIdLoginSDK.getAccessToken()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun isSdkUnsupported() = false

    /**
     * Each failing check stores its error in lastError and returns early, so the steps after it
     * are skipped and nothing is thrown to the caller.
     */
    override fun initialize(activity: Activity, configuration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize")

        // A true result stops initialize before any configuration value is read or any SDK call is
        // made.
        if (isSdkUnsupported()) {
            lastError = GamebaseError.newErrorWithAppendMessage(
                AuthNaver::class.java.canonicalName,
                10,
                "current devices API version ${Build.VERSION.SDK_INT} is smaller than Naver SDK minimum support version."
            )
            return
        }

        val debugMode = configuration.isDebugMode
        // The SDK's developer logging follows the configuration's debug flag.
        NaverIdLoginSDK.showDevelopersLog(debugMode)
        Logger.d(TAG, "Auth Naver Adapter Version: ${getAdapterVersion()}")
        Logger.d(TAG, "Naver SDK Version: ${NaverIdLoginSDK.getVersion()}")

        // Stored before the client checks, so providerName is set even when initialize then fails
        // on a missing clientId or clientSecret.
        providerName = configuration.providerName
        val clientId = configuration.clientId
        val clientSecret = configuration.clientSecret
        val additionalInfo = configuration.additionalInfo
        val serviceName = getServiceName(configuration)
        // The value is untyped; only a Boolean true turns the flag on, so a missing key or a
        // string such as "true" leaves it false.
        val logoutAndDeleteToken = additionalInfo["logout_and_delete_token"]
        if (logoutAndDeleteToken == true) {
            this.logoutAndDeleteToken = true
        }

        // clientId is checked before clientSecret, so when both are missing only the clientId
        // error is recorded.
        if (clientId.isNullOrEmpty()) {
            lastError = RequiredParamValidator.missingParam(CLIENT_ID)
            return
        }

        if (clientSecret.isNullOrEmpty()) {
            lastError = RequiredParamValidator.missingParam(CLIENT_SECRET)
            return
        }

        Logger.d(TAG, "ProviderName:$providerName, AppName:$serviceName, ClientId:$clientId")
        // Both Error and Exception are caught, so anything the library throws here ends up in
        // lastError instead of leaving initialize.
        try {
            NaverIdLoginSDK
                .initialize(
                    activity.applicationContext,
                    clientId,
                    clientSecret,
                    serviceName
                )
        } catch (e: Error) {
            Logger.w(TAG, "Error occurred in NaverIdLoginSDK.initialize() " + e.message)
            lastError = GamebaseError.newError(AuthNaver::class.java.canonicalName, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e)
        } catch (e: Exception) {
            Logger.w(TAG, "Exception occurred in NaverIdLoginSDK.initialize() " + e.message)
            lastError = GamebaseError.newError(AuthNaver::class.java.canonicalName, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, e)
        }
    }

    /**
     * Picks the name for the SDK in priority order: a non-empty service_name from additionalInfo,
     * then a non-empty appName, then DEFAULT_SERVICE_NAME. For example, service_name "" with
     * appName "Game" yields "Game". A service_name value that is not a String makes the cast
     * throw.
     */
    private fun getServiceName(configuration: AuthProviderConfiguration): String {
        val serviceName = configuration.additionalInfo[SERVICE_NAME] as String?
        if (!serviceName.isNullOrEmpty()) {
            return serviceName
        }
        val appName = configuration.appName
        return if (!appName.isNullOrEmpty()) {
            appName
        } else {
            DEFAULT_SERVICE_NAME
        }
    }

    override fun login(
        activity: Activity,
        configuration: AuthProviderConfiguration,
        callback: AuthProvider.LoginListener?
    ) {
        Logger.d(TAG, "Try to login on Naver.")

        // Without a listener there is nowhere to report, so the SDK flow is not started at all.
        if (callback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        val oAuthLoginCallback = object : OAuthLoginCallback {
            // SDK errors take the same path as failures, with the error code standing in the HTTP
            // status slot.
            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }

            override fun onFailure(httpStatus: Int, message: String) {
                // Any earlier credential is dropped so a failed attempt leaves no login state
                // behind.
                credential = null

                // The SDK's user_cancel message is reported as a cancel, not a failure; the Intent
                // carries a description built from the HTTP status, the SDK's last error code and
                // the message.
                if (message == NAVER_USER_CANCEL) {
                    val desc = "httpStatus : " + httpStatus + ", errorCode : " +
                            NaverIdLoginSDK.getLastErrorCode().code + ", errorDesc : " + message
                    Logger.d(
                        TAG,
                        "Cancelled to ${NaverAuthState.LOGIN} on naver. " +
                            "errorCode:$httpStatus, errorDesc:$message"
                    )

                    val intent = Intent()
                    intent.putExtra("description", desc)
                    callback.onCancel(intent)

                    return
                }

                // Merges the SDK's stored error description with the callback message, following
                // appendMessage's rules.
                val errorDesc = appendMessage(
                    NidOAuthPreferencesManager.lastErrorDesc,
                    message
                )

                callback.onFail(
                    GamebaseError.newError(
                        AuthNaver::class.java.canonicalName,
                        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        createAuthException(NaverAuthState.LOGIN, httpStatus, errorDesc)
                    )
                )
            }

            override fun onSuccess() {
                // onSuccess carries no arguments, so the token details are read back from the SDK.
                val accessToken = NaverIdLoginSDK.getAccessToken()
                val refreshToken = NaverIdLoginSDK.getRefreshToken()
                val expireTime = NaverIdLoginSDK.getExpiresAt()
                val tokenType = NaverIdLoginSDK.getTokenType()
                val state = NaverIdLoginSDK.getState()

                Logger.d(TAG, "Success to login on naver.")
                Logger.d(
                    TAG,
                    "accessToken:${maskToken(accessToken)}, refreshToken:${maskToken(refreshToken)}, " +
                        "expiresAt:$expireTime, tokenType:$tokenType, " +
                        "accessToken:${maskToken(accessToken)}, state:$state"
                )

                // An empty token counts as failure even though the SDK reported success, and no
                // profile request is made.
                if (accessToken.isNullOrEmpty()) {
                    Logger.w(TAG, "Naver Logging in succeeded but the NaverAccessToken is empty.")
                    callback.onFail(
                        GamebaseError.newErrorWithAppendMessage(
                            AuthNaver::class.java.canonicalName,
                            GamebaseError.AUTH_UNKNOWN_ERROR,
                            "Naver Logging in succeeded but the NaverAccessToken is empty."
                        )
                    )
                    return
                }

                val providerName = getProviderName()
                // Stored before the profile request and cleared again if that request fails, so
                // credential stays set only when both steps succeed.
                val nonNullCredential = AuthCredential(providerName, accessToken, null)
                credential = nonNullCredential

                // The lambda gets (null, null) on success, (null, message) when the response lacks
                // a profile or id, and (code, message) when the API call fails; these become
                // onSuccess, AUTH_UNKNOWN_ERROR and an external-library error respectively.
                requestProfile { errorCode, errorMessage ->
                    if (errorCode != null || !errorMessage.isNullOrEmpty()) {
                        if (errorCode == null) {
                            callback.onFail(
                                GamebaseError.newErrorWithAppendMessage(
                                    AuthNaver::class.java.canonicalName,
                                    GamebaseError.AUTH_UNKNOWN_ERROR,
                                    errorMessage.orEmpty()
                                )
                            )
                        } else {
                            callback.onFail(
                                GamebaseError.newError(
                                    AuthNaver::class.java.canonicalName,
                                    GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                                    createAuthException(
                                        NaverAuthState.LOGIN,
                                        errorCode,
                                        errorMessage
                                    )
                                )
                            )
                        }

                        credential = null
                    } else {
                        // ProfileCallback sets userProfile just before invoking the lambda, so the
                        // listener receives the freshly loaded profile.
                        callback.onSuccess(nonNullCredential, userProfile)
                    }
                }
            }
        }

        NaverIdLoginSDK.authenticate(activity, oAuthLoginCallback)
    }

    // Keeps token values out of the log output
    private fun maskToken(token: String?): String = if (token.isNullOrEmpty()) "" else "****"

    /**
     * Returns current, or "" if it is null, when appending is empty; appending alone when current
     * is empty; current unchanged when both are equal; otherwise both joined by " | ". For
     * example, "timeout" and "network" give "timeout | network".
     */
    private fun appendMessage(current: String?, appending: String?): String? {
        var currentMessage = current

        if (appending.isNullOrEmpty()) {
            if (currentMessage == null) currentMessage = ""
        } else {
            if (currentMessage.isNullOrEmpty()) {
                currentMessage = appending
            } else if (currentMessage != appending) {
                currentMessage += " | $appending"
            }
        }

        return currentMessage
    }

    /**
     * Local state is cleared first, whatever the outcome, so getProfile and getUserId return null
     * even if the server call later fails.
     */
    override fun logout(
        activity: Activity?,
        callback: AuthProvider.LogoutListener?
    ) {
        Logger.d(TAG, "logout()")

        credential = null
        userProfile = null

        if (logoutAndDeleteToken) {
            // The activity is only null-checked; callDeleteTokenApi does not receive it. A null
            // activity reports failure to the listener without calling the SDK.
            if (activity != null) {
                oauthLogin.callDeleteTokenApi(LogoutCallback(callback, this))
            } else {
                Logger.v(TAG, "logout activity is null. do not proceed further logout process.")
                callback?.onFail(
                    GamebaseError.newErrorWithAppendMessage(
                        AuthNaver::class.java.canonicalName,
                        3,
                        "logout activity is null. do not proceed further logout process."
                    )
                )
            }
        } else {
            // Without the flag, success is reported right after the SDK's local logout, with no
            // server call.
            NaverIdLoginSDK.logout()
            callback?.onSuccess()
        }
    }

    /**
     * Always deletes the token on the server, whatever logoutAndDeleteToken holds, after clearing
     * the local credential and profile.
     */
    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawListener?) {
        Logger.d(TAG, "withdraw()")

        credential = null
        userProfile = null

        oauthLogin.callDeleteTokenApi(WithdrawCallback(callback, this))
    }

    /**
     * Turns the delete-token result into LogoutListener calls, holding the owning AuthNaver to
     * reach its private appendMessage and createAuthException. With a null listener, success is
     * only logged and failure is dropped.
     */
    private class LogoutCallback(
        private val callback: AuthProvider.LogoutListener?,
        private val naver: AuthNaver
    ) : OAuthLoginCallback {

        override fun onSuccess() {
            Logger.d(TAG, "logout success")
            callback?.onSuccess()
        }

        override fun onFailure(httpStatus: Int, message: String) {
            val errorDesc = naver.appendMessage(
                NidOAuthPreferencesManager.lastErrorDesc,
                message
            )
            if (callback != null) {
                callback.onFail(
                    GamebaseError.newError(
                        AuthNaver::class.java.canonicalName,
                        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        naver.createAuthException(
                            NaverAuthState.LOGOUT,
                            httpStatus,
                            errorDesc
                        )
                    )
                )
            }
        }

        override fun onError(errorCode: Int, message: String) {
            onFailure(errorCode, message)
        }
    }

    /**
     * Mirrors LogoutCallback for withdraw, reporting to a WithdrawListener and tagging failures
     * with NaverAuthState.WITHDRAW.
     */
    private class WithdrawCallback(
        private val callback: AuthProvider.WithdrawListener?,
        private val naver: AuthNaver
    ) : OAuthLoginCallback {

        override fun onSuccess() {
            Logger.d(TAG, "withdraw success")
            callback?.onSuccess()
        }

        override fun onFailure(httpStatus: Int, message: String) {
            val errorDesc = naver.appendMessage(
                NidOAuthPreferencesManager.lastErrorDesc,
                message
            )
            if (callback != null) {
                callback.onFail(
                    GamebaseError.newError(
                        AuthNaver::class.java.canonicalName,
                        GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                        naver.createAuthException(
                            NaverAuthState.WITHDRAW,
                            httpStatus,
                            errorDesc
                        )
                    )
                )
            }
        }

        override fun onError(errorCode: Int, message: String) {
            onFailure(errorCode, message)
        }
    }

    /**
     * Validates the profile response, writes userProfile on the owning AuthNaver, and only then
     * signals success through the lambda contract described at requestProfile.
     */
    private class ProfileCallback(
        private val callback: (errorCode: Int?, errorMessage: String?) -> Unit,
        private val naver: AuthNaver
    ) : NidProfileCallback<NidProfileResponse> {
        override fun onSuccess(nidProfileResponse: NidProfileResponse) {
            val naverProfile = nidProfileResponse.profile

            // A missing profile or an empty id is a failure with no error code, which login turns
            // into AUTH_UNKNOWN_ERROR.
            if (naverProfile == null) {
                callback.invoke(null, "Naver callProfileApi in succeeded but the response is empty.")
                return
            }

            val id = naverProfile.id
            if (id.isNullOrEmpty()) {
                callback.invoke(null, "Naver callProfileApi in succeeded but the id in response is empty.")
                return
            }

            val profile = NidAuthProviderProfile()
            profile.fillFromNidProfile(naverProfile)

            // Assigned only after the id check passes, so a rejected response leaves the previous
            // userProfile in place.
            naver.userProfile = profile
            callback.invoke(null, null)
        }

        override fun onFailure(httpStatus: Int, message: String) {
            callback.invoke(httpStatus, message)
        }

        override fun onError(errorCode: Int, message: String) {
            onFailure(errorCode, message)
        }
    }

    /**
     * Calls the profile API with the token the SDK now holds; the lambda receives (null, null) on
     * success, otherwise an optional error code and a message.
     */
    private fun requestProfile(callback: (errorCode: Int?, errorMessage: String?) -> Unit) {
        oauthLogin.callProfileApi(ProfileCallback(callback, this))
    }

    /**
     * Uses the HTTP status as the exception code and builds a description that also includes the
     * SDK's last error code, then logs it. For example, status 401 with errorDesc "invalid" gives
     * "httpStatus : 401, errorCode : " followed by the SDK's code and ", errorDesc : invalid".
     */
    private fun createAuthException(authState: NaverAuthState, httpStatus: Int, errorDesc: String?): GamebaseException {
        val desc = "httpStatus : " + httpStatus + ", errorCode : " +
                NaverIdLoginSDK.getLastErrorCode().code + ", errorDesc : " + errorDesc

        val ex = GamebaseException(NaverIdLoginSDK::class.java.canonicalName, httpStatus, desc)
        Logger.d(
            TAG,
            "Failed to $authState on naver. $desc"
        )
        return ex
    }

    companion object {
        private const val TAG = "AuthNaver"
        private const val SERVICE_NAME = "service_name"
        /**
         * Passed to the SDK as the service name when neither service_name nor appName is set.
         */
        private const val DEFAULT_SERVICE_NAME = "네이버 아이디로 로그인"
        private const val CLIENT_ID = "clientId"
        private const val CLIENT_SECRET = "clientSecret"

        /**
         * Compared with the failure message in login to tell a user cancel from a real failure.
         */
        private const val NAVER_USER_CANCEL = "user_cancel"
    }
}
