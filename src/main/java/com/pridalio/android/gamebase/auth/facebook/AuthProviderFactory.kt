package com.pridalio.android.gamebase.auth.facebook

import com.pridalio.android.gamebase.base.auth.AuthProvider

/** Found by AuthProviderManager's lookup for "facebook": a new AuthFacebook each call. */
object AuthProviderFactory {
    @JvmStatic
    fun create() = AuthFacebook() as AuthProvider
}
