package com.pridalio.android.gamebase.auth.cache

import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken

/**
 * Both provider fields start as a marker string rather than null, so null stays a distinct value.
 */
data class AuthLastLoggedInInfo(
    var cachedLastLoggedInGBToken: AuthGamebaseToken = AuthGamebaseToken(),
    var lastLoggedInProvider: String? = "NOT_INITIALIZED_YET",
    var lastLoggedInThirdIdPCode: String? = "NOT_INITIALIZED_YET"
)
