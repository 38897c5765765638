package com.pridalio.android.hangameid.auth

/**
 * Constants for RetrieverSmsReceiver.
 */
private object RetrieverSmsReceiverConstants {
    const val TAG = "RetrieverSmsReceiver"
    /**
     * Equals the action RetrieverSmsReceiver filters on; both must change together.
     */
    const val ACTION_SMS_RETRIEVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
}
