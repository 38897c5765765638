/*
 * Collects the log tag, the SHA-256 name, and the 9-byte and 11-character sizes that match
 * AppSignatureHelper's literals.
 */
package com.pridalio.android.hangameid.auth

/**
 * Constants for AppSignatureHelper.
 */
private object AppSignatureHelperConstants {
    const val TAG = "AppSignatureHelper"
    const val HASH_ALGORITHM = "SHA-256"
    const val HASH_BYTE_COUNT = 9
    const val HASH_STRING_LENGTH = 11
}
