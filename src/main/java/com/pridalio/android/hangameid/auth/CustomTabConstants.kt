package com.pridalio.android.hangameid.auth

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/**
 * Constants for CustomTabActivity.
 */
internal object CustomTabConstants {
    const val TAG = "CustomTabActivity"
    /**
     * Must equal the bundle key CustomTabActivity saves and restores.
     */
    const val OPENED_STATE_KEY = "mCustomTabsOpened"

    /** Package of a browser that serves Custom Tabs, or null when there is none. */
    fun getCustomTabsPackage(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
