/*
 * Holds the version string that PaycoAuthProvider returns from getAdapterVersion and logs during
 * initialize.
 */
package com.pridalio.android.gamebase.auth.payco.build

object PaycoVersionInfo {
    const val version: String = "2.81.0"
}
