/*
 * Holds the last logged-in token, provider and third IdP code, with both strings starting at a
 * sentinel rather than null.
 */
package com.pridalio.android.gamebase.auth.cache

import com.pridalio.android.gamebase.auth.data.AuthToken

data class AuthLastLoggedInInfo(
    var cachedLastLoggedInGBToken: AuthToken = AuthToken(),
    var lastLoggedInProvider: String? = "NOT_INITIALIZED_YET",
    var lastLoggedInThirdIdPCode: String? = "NOT_INITIALIZED_YET"
)
