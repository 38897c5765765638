/*
 * Checks whether a package can be launched and builds an intent that opens that package's store
 * details page through the market URI scheme.
 */
package com.pridalio.android.hangameid.util

import android.content.Context
import android.content.Intent
import android.net.Uri

class AppMarket {
    companion object AppMarketHelper {
        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            // A package counts as installed only if it has a launch intent, so an installed
            // package with no launcher activity reports false.
            return context.packageManager.getLaunchIntentForPackage(packageName) != null
        }

        @JvmStatic
        fun marketIntent(packageName: String): Intent {
            return Intent(
                Intent.ACTION_VIEW
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            ).setData(
                Uri.parse("market://details?id=$packageName")
            )
        }
    }
}
