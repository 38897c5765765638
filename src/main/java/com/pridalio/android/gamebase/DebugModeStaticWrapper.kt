/*
 * Static property that reads debug mode from the core's debug settings and, when set, writes it
 * there and also to the purchase component if one exists.
 */
package com.pridalio.android.gamebase

import kotlin.jvm.JvmStatic

/**
 *
 * debug mode를 관리합니다.
 */
class DebugModeStaticWrapper {
    companion object {
        @JvmStatic
        var isDebugMode: Boolean
            get() = GamebaseCore.getInstance().debugSettings.isDebugMode
            set(debugMode) {
                GamebaseCore.getInstance().debugSettings.setDebugMode(debugMode)
                val purchase = GamebaseCore.getInstance().purchase
                purchase?.setDebugMode(debugMode)
            }
    }
}
