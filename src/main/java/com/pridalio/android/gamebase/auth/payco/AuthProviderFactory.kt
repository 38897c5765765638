package com.pridalio.android.gamebase.auth.payco

import com.pridalio.android.gamebase.auth.payco.build.PaycoAuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProvider

/**
 * Factory class to create instances of the Payco AuthProvider.
 */
object AuthProviderFactory {
    /**
     * JvmStatic lets Java callers write AuthProviderFactory.create() without INSTANCE.
     */
    @JvmStatic
    fun create(): AuthProvider {
        // Each call returns a new provider; no instance is shared.
        return PaycoAuthProvider()
    }
}
