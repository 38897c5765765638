/*
 * Acts as the "guest" auth provider. login takes the guest access token from the provider
 * configuration and reports it at once as the credential, with no UI or network step. The token
 * stays in accessToken until logout or withdraw clears it, and getAccessToken reads it back.
 * initialize and onActivityResult do nothing, and the user id and profile are null.
 */
package com.pridalio.android.gamebase.guest

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/** The device itself as an IdP: its credential is the guest key this install keeps. */
class GuestAuthProvider : AuthProvider {
    private var accessToken: String? = null

    override fun getProviderName(): String = "guest"

    override fun getAdapterVersion(): String = Gamebase.getSDKVersion()

    override fun getInitializeError(): GamebaseException? = null

    override fun initialize(activity: Activity, configuration: AuthProviderConfiguration) {}

    override fun login(activity: Activity, configuration: AuthProviderConfiguration, listener: AuthProvider.LoginListener) {
        // The token is stored before the listener is called, so getAccessToken already returns it
        // inside onSuccess.
        accessToken = configuration.getGuestAccessToken()
        listener.onSuccess(AuthCredential(providerName, accessToken, null), null)
    }

    override fun logout(activity: Activity?, listener: AuthProvider.LogoutListener?) {
        // Clearing is local only; the listener, when one is given, hears success at once.
        accessToken = null
        listener?.onSuccess()
    }

    override fun withdraw(activity: Activity, listener: AuthProvider.WithdrawListener?) {
        accessToken = null
        listener?.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun getUserId(): String? = null

    override fun getAccessToken(): String? = accessToken

    override fun getProfile(): AuthProviderProfile? = null
}
