/*
 * Turns an adapter's login listener events into one data callback. Success delivers the credential
 * with a null error and drops the provider profile. Cancel becomes AUTH_USER_CANCELED carrying the
 * returned intent. Failure passes the adapter's error through unchanged. Each event yields exactly
 * one non-null value, and with a null callback the event is only logged.
 */
package com.pridalio.android.gamebase.auth

import android.content.Intent
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger

class LoginCallbackAdapter(private val callback: GamebaseDataCallback<AuthCredential>?) : AuthProvider.LoginListener {
    override fun onSuccess(credential: AuthCredential, providerProfile: AuthProviderProfile?) {
        Logger.d("AuthProviderManager", "Login successful")
        callback?.onCallback(credential, null)
    }

    override fun onCancel(data: Intent?) {
        Logger.d("AuthProviderManager", "Login Cancel")
        callback?.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.AuthProviderManager", GamebaseError.AUTH_USER_CANCELED, data))
    }

    override fun onFail(error: GamebaseException) {
        Logger.w("AuthProviderManager", "Login Error")
        callback?.onCallback(null, error)
    }
}
