/*
 * Converts a third IdP provider's LoginListener events into the result of suspendThirdIdPLogin's
 * suspended call. Success resumes with the provider's credential only when it carries an access
 * token or an authorization code. Failure and cancel both resume with a null credential and an
 * error wrapping the cause. suspendManualLogin therefore receives every outcome as a pair and
 * stops on any error.
 */
package com.pridalio.android.gamebase.auth.ixrorio

import android.content.Intent
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import kotlinx.coroutines.CancellableContinuation

class ThirdIdPLoginCallback(
    private val cont: CancellableContinuation<Pair<AuthCredential?, GamebaseException?>>
) : AuthProvider.LoginListener {

    override fun onSuccess(credential: AuthCredential, profile: AuthProviderProfile?) {
        // The access token is preferred, and the authorization code is used only when the token is
        // null. An empty but non-null access token does not fall back to the code, so it is
        // rejected below.
        val accessToken = credential.accessToken ?: credential.authorizationCode

        // Login without any token or code is reported as error 3999, so an empty value never
        // reaches IxrorioID.
        if (accessToken.isNullOrEmpty()) {
            val error = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
                3999,
                "thirdIdP login is succeeded, but access token or auth code is not exist!"
            )
            CoroutineLauncher.resumeSafely(cont, Pair(null, error))
            return
        }

        // The whole credential is passed on, not just the checked value. suspendManualLogin reads
        // the fields it needs from it.
        CoroutineLauncher.resumeSafely(cont, Pair(credential, null))
    }

    /**
     * The provider's error becomes the cause of error 3009.
     */
    override fun onFail(error: GamebaseException) {
        val e = GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
            3009,
            "thirdIdP login is failed",
            error
        )
        CoroutineLauncher.resumeSafely(cont, Pair(null, e))
    }

    /**
     * Cancellation is reported as error 3001 and carries the Intent the provider returned.
     */
    override fun onCancel(data: Intent?) {
        val e = GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.ixrorio.AuthIxrorio",
            3001,
            "thirdIdP login is canceled",
            data
        )
        CoroutineLauncher.resumeSafely(cont, Pair(null, e))
    }
}
