/*
 * Holds a single compile-time version string constant for the Naver build package.
 */
package com.pridalio.android.gamebase.auth.naver.build

object VersionInfo {
    const val version: String = "2.81.0"
}
