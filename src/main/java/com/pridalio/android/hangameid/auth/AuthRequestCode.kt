/*
 * Pairs each authentication request kind with a distinct integer request code.
 */
package com.pridalio.android.hangameid.auth

/**
 * Authentication request codes.
 */
internal enum class AuthRequestCode(val code: Int) {
    LOGIN(3000),
    SNS_LOGIN(3002),
    IDENTITY_VERIFICATION(3004),
    WITHDRAW(3005)
}
