/*
 * Creates a new AuthNaver on each call, exposed only as an AuthProvider.
 */
package com.pridalio.android.gamebase.auth.naver

import com.pridalio.android.gamebase.base.auth.AuthProvider

object AuthProviderFactory {
    @JvmStatic
    fun create() = AuthNaver() as AuthProvider
}
