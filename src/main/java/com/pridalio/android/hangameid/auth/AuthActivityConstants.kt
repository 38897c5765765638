/*
 * Holds the AuthActivity log tag and a base frame identifier string.
 */
package com.pridalio.android.hangameid.auth

/**
 * Constants for AuthActivity.
 */
private object AuthActivityConstants {
    const val TAG = "AuthActivity"
    const val BASE_FRAME_ID = "com_pridalio_android_ixrorio_base_frame"
}
