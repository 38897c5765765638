package com.pridalio.android.gamebase.auth.ixrorio

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.CoroutineHelper
import com.pridalio.android.hangameid.IxrorioIDDataCallback
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.auth.AuthToken
import kotlinx.coroutines.CancellableContinuation

class LoginViewCallback(
    private val cont: CancellableContinuation<Pair<AuthToken?, GamebaseException?>>,
    private val ixrorio: AuthIxrorio
) : IxrorioIDDataCallback {

    /**
     * Resumes the waiting login coroutine. A null or successful exception becomes a null error.
     */
    fun completeWithToken(authToken: AuthToken?, ixrorioException: IxrorioIDException?) {
        CoroutineHelper.resumeSafely(cont, Pair(authToken, ixrorio.toGamebaseException(ixrorioException)))
    }

    override fun onCallback(data: Any?, exception: IxrorioIDException?) {
        // data is cast to AuthToken?, so any other non-null type throws ClassCastException.
        completeWithToken(data as AuthToken?, exception)
    }
}
