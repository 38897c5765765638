/*
 * Holds the log tag and the sender number that incoming SMS senders must match.
 */
package com.pridalio.android.hangameid.auth

/**
 * SMS 상수
 */
object SmsConstants {
    const val TAG: String = "SMSBroadcastReceiver"
    const val SENDER_NUMBER: String = "15883810"
}
