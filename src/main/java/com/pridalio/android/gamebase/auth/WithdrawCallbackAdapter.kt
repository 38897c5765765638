package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger

/** Adapts an AuthProvider withdraw result to a GamebaseCallback: null on success, else the error. */
class WithdrawCallbackAdapter(private val providerName: String?, private val callback: GamebaseCallback?) :
    AuthProvider.WithdrawListener {
    override fun onSuccess() {
        callback?.onCallback(null)
    }

    override fun onFail(error: GamebaseException) {
        Logger.w("AuthProviderManager", "Withdraw Error($providerName) : $error")
        callback?.onCallback(error)
    }
}
