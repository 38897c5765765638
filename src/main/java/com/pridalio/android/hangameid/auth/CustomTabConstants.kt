package com.pridalio.android.hangameid.auth

/**
 * Constants for CustomTabActivity.
 */
private object CustomTabConstants {
    const val TAG = "CustomTabActivity"
    /**
     * Must equal the bundle key CustomTabActivity saves and restores.
     */
    const val OPENED_STATE_KEY = "mCustomTabsOpened"
}
