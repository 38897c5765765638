/*
 * Connects the Facebook SDK to the Gamebase AuthProvider contract. initialize sets up the SDK,
 * taking the app id and client token from the console configuration or the manifest, and registers
 * one callback on the shared LoginManager. login stores the caller's listener, then either
 * refreshes an existing token or starts the Facebook login screen. The screen's results arrive
 * through onActivityResult, pass to the CallbackManager and reach the registered callback. On
 * success a Graph profile request runs before the listener gets a credential and profile.
 * loginCallback is shared, one-shot state: each outcome handler reports once and clears it, and
 * onActivityResult ignores results while it is null.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.facebook.profile.UserProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getManifestString
import com.pridalio.android.gamebase.reportFuncError
import org.json.JSONException
import org.json.JSONObject

/**
 * Gamebase Facebook auth
 */
class AuthFacebook : AuthProvider {

    /**
     * Created in initialize only after the SDK starts without error, so before that
     * onActivityResult forwards nothing.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Listener of the login in progress; set by login and cleared by whichever success, cancel or
     * error handler fires first, so each login reports exactly once.
     */
    private var loginCallback: AuthProvider.LoginListener? = null
    /**
     * Overwritten by both initialize and login; login's value is the one passed to the SDK.
     */
    private var permissions: List<String>? = null

    private var providerName: String = ""
    private var credential: AuthCredential? = null
    private var userProfile: UserProfile? = null

    /**
     * Null after a successful initialize; otherwise holds the SDK setup failure returned by
     * initializeFacebookSdk.
     */
    private var initError: GamebaseException? = null

    override fun getProviderName(): String {
        return providerName;
    }

    override fun getInitializeError() = initError

    override fun getAdapterVersion() = "2.81.0"

    /**
     * Reads the SDK's current session, so it returns null whenever no Facebook token is held,
     * regardless of the cached credential.
     */
    override fun getUserId(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            return accessToken.userId
        } else {
            return null
        }
    }
    override fun getAccessToken(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()

        if (accessToken != null) {
            return accessToken.token
        } else {
            return null
        }
    }

    override fun getProfile(): AuthProviderProfile? {
        return userProfile
    }

    override fun initialize(activity: Activity, configuration: AuthProviderConfiguration) {
		
        Logger.d(TAG, "initialize()")

        val facebookAdapterVersion = getAdapterVersion()
        val facebookSDKVersion = FacebookSdk.getSdkVersion()

        Logger.d(TAG, "Auth Facebook Adapter Version: $facebookAdapterVersion")
        Logger.d(TAG, "Facebook SDK Version: $facebookSDKVersion")

        providerName = configuration.providerName
        permissions = null

        FacebookSdk.setIsDebugEnabled(configuration.isDebugMode)

        val additionalInfo = configuration.additionalInfo
        permissions = parsePermissions(additionalInfo)

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "permission: $permissions")

        val applicationContext = activity.applicationContext

        // On failure the method returns here, skipping the login-behavior setup and the callback
        // registration below.
        initError = initializeFacebookSdk(applicationContext, configuration)
        if (initError != null) {
            return;
        }

        // The flag may arrive either as a Boolean or as a String
        if(additionalInfo.containsKey("enforce_app2web")) {
            try {
                // A String value makes this cast throw ClassCastException, which sends control to
                // the String branch below.
                val enforce_app2web: Boolean = additionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : " + enforce_app2web)
                if(enforce_app2web) {
                    val instance: LoginManager = LoginManager.getInstance()
                    instance.setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch(e: Exception) {
                try {
                    // Kotlin's nullable equals returns false for null, so only "true" in any
                    // letter case forces WEB_ONLY. Boolean false, other strings or other types
                    // leave the LoginManager setting as it was.
                    val enforce_app2web: String? = additionalInfo["enforce_app2web"] as String?
                    Logger.d(TAG, "enforce_app2web : " + enforce_app2web)

                    if (enforce_app2web.equals("true", ignoreCase = true))
                    {
                        val instance: LoginManager = LoginManager.getInstance()
                        instance.setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch(ignore: Exception) {

                }
            }
        }

        // Registering here ties LoginManager results to this provider's outcome handlers.
        callbackManager = CallbackManager.Factory.create()
        registerLoginCallback(callbackManager!!)
    }

    /**
     * Returns null on success, or the error to store as initError. Error is caught as well as
     * Exception so SDK failures end up in initError instead of escaping initialize.
     */
    private fun initializeFacebookSdk(applicationContext: Context, configuration: AuthProviderConfiguration): GamebaseException? {
        val clientId = resolveClientId(
                configuration.clientId,
                getManifestString(applicationContext, MANIFEST_APPLICATION_ID, null, false).first
        )
        val clientToken = resolveClientToken(
                configuration.additionalInfo,
                getManifestString(applicationContext, MANIFEST_CLIENT_TOKEN, null, false).first
        )

        try {
            if (clientId == null) {
                val error = GamebaseError.newError(CLASS_NAME, GamebaseError.AUTH_UNKNOWN_ERROR)
                reportFuncError("$TAG.initializeFacebookSdk", "clientId == null", error)
                return error
            }

            Logger.v(TAG, "Facebook clientId: $clientId")
            FacebookSdk.setApplicationId(clientId)

            // The client token is set only when it is non-empty.
            if (clientToken != null && clientToken.isNotEmpty()) {
                Logger.v(TAG, "Facebook clientToken: $clientToken")
                FacebookSdk.setClientToken(clientToken)
            }

            FacebookSdk.sdkInitialize(applicationContext)
        } catch (e: Exception) {
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)


        } catch (e: Error) {
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)
        }
        return null
    }

    /**
     * The console value wins unless it is null or empty: ("", "123") gives "123" and ("abc",
     * "123") gives "abc".
     */
    fun resolveClientId(clientIdFromConsole: String?, clientIdFromMetaData: String?): String? {
        return if (clientIdFromConsole.isNullOrEmpty()) {
            clientIdFromMetaData
        } else {
            clientIdFromConsole
        }
    }

    /**
     * Same precedence as resolveClientId: an absent, null or empty facebook_client_token entry
     * falls back to the manifest value.
     */
    fun resolveClientToken(consoleAdditionalInfo: Map<String, Any?>, clientTokenFromMetaData: String?): String? {
        val clientTokenFromConsole = if (consoleAdditionalInfo.containsKey(KEY_FACEBOOK_CLIENT_TOKEN)) {
            consoleAdditionalInfo[KEY_FACEBOOK_CLIENT_TOKEN] as String?
        } else {
            null
        }

        return if (clientTokenFromConsole.isNullOrEmpty()) {
            clientTokenFromMetaData
        } else {
            clientTokenFromConsole
        }
    }

    private fun registerLoginCallback(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                onLoginSuccess(loginResult.accessToken)
            }

            override fun onCancel() {
                onLoginCanceled()
            }

            override fun onError(error: FacebookException) {
                onLoginError(error)
            }
        })
    }

    /**
     * The access token can be null when it comes from the token-refresh path, and the profile
     * request is then made with a null token.
     */
    private fun onLoginSuccess(accessToken: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")

        val token = accessToken?.token
        val userId = accessToken?.userId

        // Prints the raw value only when it is null or empty; any real token is shown as "****".
        Logger.v(TAG, "Facebook token: ${if (token.isNullOrEmpty()) token else "****"}")
        Logger.v(TAG, "Facebook userId: $userId")

        requestProfile(accessToken) { response, exception ->
            if (exception == null) {
                Logger.d(TAG, "Request profile successful")
                val jsonObject = response?.jsonObject

                // The credential is built only once the profile request succeeds, so a failed
                // profile request reports a login failure instead.
                credential = AuthCredential(providerName, token, null)

                if (jsonObject != null) {
                    try {
                        // A JSONException leaves userProfile at its previous value, which is null
                        // after logout.
                        userProfile = UserProfile(jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                loginCallback?.let {
                    it.onSuccess(credential!!, userProfile)
                    loginCallback = null
                }
            } else {
                Logger.d(TAG, "Request profile error: $exception")
                // A failed profile request takes the same path as an SDK login error.
                onLoginError(exception)
            }
        }
    }

    /**
     * Sends the Graph "me" request asynchronously with the listed fields; the callback runs when
     * the response arrives.
     */
    private fun requestProfile(accessToken: AccessToken?, callback: (GraphResponse?, FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")

        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, response ->
            onProfileRequestCompleted(callback, jsonObject, response)
        }

        val params = Bundle()
        params.putString("fields", "id, name, email, gender, birthday")
        request.parameters = params
        request.executeAsync()
    }

    private fun onProfileRequestCompleted(callback: (GraphResponse?, FacebookException?) -> Unit, jsonObject: JSONObject?, response: GraphResponse?) {
        Logger.v(TAG, "Request profile completed($response)")

        // A response without an error yields a null exception, which the caller treats as success;
        // the callback reads the JSON from response.
        val exception = response?.error?.exception
        callback.invoke(response, exception)
    }

    /**
     * Does nothing when no login is pending; otherwise the listener gets a null Intent.
     */
    private fun onLoginCanceled() {
        Logger.d(TAG, "Facebook login canceled.")
        loginCallback?.let {
            it.onCancel(null as Intent?)
            loginCallback = null
        }
    }

    private fun onLoginError(error: FacebookException) {
        Logger.e(TAG, "Facebook login error.", error)

        // The Facebook error is wrapped as AUTH_EXTERNAL_LIBRARY_ERROR; without a pending listener
        // it is only logged.
        loginCallback?.let {
            // 3009: external library error
            val exception = GamebaseError.newError(CLASS_NAME, GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR, error)
            it.onFail(exception)
            loginCallback = null
        }
    }

    override fun login(activity: Activity, configuration: AuthProviderConfiguration, callback: AuthProvider.LoginListener?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$configuration")

        // Permissions come from combinedUserInfo here, replacing the list parsed from
        // additionalInfo during initialize.
        permissions = parsePermissions(configuration.combinedUserInfo)
        // Stored before the login starts, so every asynchronous outcome finds it; a second call
        // replaces a listener that is still pending.
        loginCallback = callback

        logInWithPermissions(activity, permissions!!)
    }

    /**
     * Defaults to ["public_profile", "email"]. A facebook_permission List replaces the defaults
     * with only its String elements: ["email", 5, "user_friends"] gives ["email", "user_friends"],
     * and an empty list gives no permissions. A value that is not a List keeps the defaults.
     */
    private fun parsePermissions(additionalInfo: Map<String, Any?>?): List<String> {
        var permissions: MutableList<String> = mutableListOf("public_profile", "email")

        if (additionalInfo == null) {
            return permissions
        }

        val permissionList = additionalInfo[KEY_PERMISSION]

        if (permissionList is List<*>) {
            permissions = mutableListOf()
            for (permission in permissionList) {
                if (permission is String) {
                    permissions.add(permission)
                }
            }
        }
        return permissions
    }

    private fun logInWithPermissions(activity: Activity, permissions: List<String>) {
        // With a token already held, a silent refresh is tried first. Success goes straight to
        // onLoginSuccess with no login screen, and failure falls back to the interactive login.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    onLoginSuccess(accessToken)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: ${exception?.message}")
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }
            })
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    /**
     * Clears the SDK session and the cached credential and profile, then reports success
     * synchronously; withdraw does the same.
     */
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutListener?) {
        LoginManager.getInstance().logOut()

        credential = null
        userProfile = null

        callback?.onSuccess()
    }

    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawListener?) {
        LoginManager.getInstance().logOut()

        credential = null
        userProfile = null

        callback?.onSuccess()
    }

    /**
     * Forwards the activity result to the Facebook callback manager while a login is in progress.
     *
     * @param requestCode An integer which represents the request code
     * @param resultCode An integer which represents the result code
     * @param data The result Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, (${data?.toString()}))")
        // Without a pending login, results are dropped, so an outcome that was already reported
        // cannot fire the callbacks again.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true even when initError is set.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "AuthFacebook"
        private const val CLASS_NAME = "com.pridalio.android.gamebase.auth.facebook.AuthFacebook"
        /**
         * Manifest meta-data keys read when the console configuration gives no value.
         */
        private const val MANIFEST_APPLICATION_ID = "com.facebook.sdk.ApplicationId"
        private const val MANIFEST_CLIENT_TOKEN = "com.facebook.sdk.ClientToken"
        /**
         * Keys looked up in the configuration's additionalInfo and combinedUserInfo maps.
         */
        private const val KEY_FACEBOOK_CLIENT_TOKEN = "facebook_client_token"
        private const val KEY_PERMISSION = "facebook_permission"
    }
}
