/*
 * Adapts one SmsBroadcastReceiver to the SmsReceiver contract for the platform SMS_RECEIVED
 * broadcast. start only hands the listener to that receiver, and registering it is left to the
 * caller.
 */
package com.pridalio.android.hangameid.auth

import android.content.BroadcastReceiver

internal class OldSmsReceiver : SmsReceiver {

    private val receiver = SmsBroadcastReceiver()

    override val action: String
        get() = "android.provider.Telephony.SMS_RECEIVED"

    override val broadcastReceiver: BroadcastReceiver
        get() = receiver

    override val className: String
        get() = "OldSmsReceiver"

    override fun start(listener: SmsReceiver.SmsAuthListener) {
        receiver.setListener(listener)
    }
}
