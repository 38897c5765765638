/*
 * Holds a single compile-time version string constant for the Payco build package.
 */
package com.pridalio.android.gamebase.auth.payco.build

object PaycoSdkInfo {
    const val version: String = "2.81.0"
}
