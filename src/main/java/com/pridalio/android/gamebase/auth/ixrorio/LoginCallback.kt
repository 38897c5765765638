/*
 * Adapts the IxrorioID callback of loginWithThirdParty to the suspended coroutine. The token and
 * exception that arrive resume the continuation, with the exception mapped by
 * AuthIxrorio.toGamebaseException, so an IxrorioID success becomes a null error.
 */
package com.pridalio.android.gamebase.auth.ixrorio

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.hangameid.IxrorioIDDataCallback
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.auth.AuthToken
import kotlinx.coroutines.CancellableContinuation

class LoginCallback(
    private val cont: CancellableContinuation<Pair<AuthToken?, GamebaseException?>>,
    private val ixrorio: AuthIxrorio
) : IxrorioIDDataCallback<AuthToken> {

    /**
     * A null token is passed on unchanged. login then rejects it as missing its one-time code.
     */
    fun completeWithToken(authToken: AuthToken?, ixrorioException: IxrorioIDException?) {
        CoroutineLauncher.resumeSafely(cont, Pair(authToken, ixrorio.toGamebaseException(ixrorioException)))
    }

    override fun onCallback(data: AuthToken?, exception: IxrorioIDException?) {
        completeWithToken(data, exception)
    }
}
