/*
 * Static guards that throw when a value is null or empty, or when the caller is on or off the main
 * thread.
 */
package com.pridalio.android.hangameid.util

import android.os.Looper

/**
 * 前置条件检查
 *
 */
internal class Preconditions {
    companion object {
        fun checkNotNull(value: Any?, message: Any?) {
            if (value == null) {
                // The message is converted with toString, so a null message gives the text "null".
                throw NullPointerException(message.toString())
            }
        }

        fun checkNotOnMainThread(errorMessage: Any?) {
            // On the main thread myLooper returns the main Looper instance, so the identity check
            // detects it.
            if (Looper.getMainLooper() === Looper.myLooper()) {
                throw IllegalStateException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkNotEmpty(value: String?, message: Any?) {
            if (value == null || value.isEmpty()) {
                throw IllegalArgumentException(message.toString())
            }
        }

        fun checkOnMainThread(errorMessage: Any?) {
            if (Looper.getMainLooper() !== Looper.myLooper()) {
                throw IllegalStateException(errorMessage.toString())
            }
        }
    }
}
