package com.pridalio.android.gamebase.auth.ixrorio

import com.pridalio.android.gamebase.base.auth.AuthProvider

/** Found by AuthProviderManager's lookup for "ixrorio": a new AuthIxrorio each call. */
object AuthProviderFactory {
    @JvmStatic
    fun create() = AuthIxrorio() as AuthProvider
}
