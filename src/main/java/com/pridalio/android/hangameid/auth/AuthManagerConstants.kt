/*
 * Holds the AuthManager log tag, its fully qualified class name, and the redirect-URI and error
 * key strings.
 */
package com.pridalio.android.hangameid.auth

/**
 * Constants for [AuthManager].
 */
private object AuthManagerConstants {
    const val TAG = "AuthManager"

    const val CLASS_NAME = "com.pridalio.android.hangameid.auth.AuthManager"

    const val REDIRECT_URI_KEY = "redirect_uri"
    const val ERROR_KEY = "error"
    const val ERROR_DESCRIPTION_KEY = "error_description"
}
