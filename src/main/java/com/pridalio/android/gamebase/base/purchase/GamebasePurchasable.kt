package com.pridalio.android.gamebase.base.purchase

/** The purchase module GamebaseCore holds (issue 14 brings the store adapter). */
interface GamebasePurchasable {
    fun setDebugMode(debugMode: Boolean)
}
