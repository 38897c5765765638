/*
 * Keeps a single shared SecureParameter. generate replaces it with fresh values, and clear resets
 * every field to null.
 */
package com.pridalio.android.hangameid.http

import com.pridalio.android.hangameid.util.PkceUtil.PkceHelper
import java.math.BigInteger
import java.security.SecureRandom

internal object SecureParameterManager {
    var current: SecureParameter = SecureParameter(null, null, null)

    fun generate() {
        // 128 random bits written in base 20.
        val state = BigInteger(128, SecureRandom()).toString(20)
        val codeVerifier = PkceHelper.generateCodeVerifier()
        // Derived from the verifier, so it must come after it.
        val codeChallenge = PkceHelper.createCodeChallenge(codeVerifier)
        current = SecureParameter(state, codeVerifier, codeChallenge)
    }

    fun clear() {
        current = SecureParameter(null, null, null)
    }
}
