/*
 * Holds the log tag and SMS-received action string that match OldSmsReceiver's literals.
 */
package com.pridalio.android.hangameid.auth

/**
 * Constants for OldSmsReceiver.
 */
private object OldSmsReceiverConstants {
    const val TAG = "OldSmsReceiver"
    const val ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"
}
