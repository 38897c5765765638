/*
 * Callback that receives a single non-null message string.
 */
package com.pridalio.android.gamebase.callback

interface MessageCallback : GamebaseCallback2 {
    fun onMessage(message: String)
}
