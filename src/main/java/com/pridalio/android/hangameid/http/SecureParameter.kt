/*
 * Holds one attempt's state, code verifier and code challenge.
 */
package com.pridalio.android.hangameid.http

internal data class SecureParameter(
    val state: String?,
    val codeVerifier: String?,
    val codeChallenge: String?,
)
