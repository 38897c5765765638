/*
 * Holds the AuthVerificationResponse log tag and a default code of zero.
 */
package com.pridalio.android.hangameid.auth

/**
 * Constants for AuthVerificationResponse.
 */
private object AuthVerificationResponseConstants {
    const val TAG = "AuthVerificationResponse"
    const val DEFAULT_CODE = 0
}
