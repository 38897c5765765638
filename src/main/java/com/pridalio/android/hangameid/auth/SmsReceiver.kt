/*
 * Declares an SMS receiver contract, started with a listener that gets an extracted code or a
 * failure.
 */
package com.pridalio.android.hangameid.auth

import android.content.BroadcastReceiver

/**
 * SMS 수신 처리 작업
 */
interface SmsReceiver {
    interface SmsAuthListener {
        fun onSmsAuthCodeReceived(smsAuthCode: String)
        fun onFailure()
    }

    fun start(listener: SmsAuthListener)

    val action: String

    val className: String

    val broadcastReceiver: BroadcastReceiver?
}
