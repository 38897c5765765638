/*
 * Callback receiving a payment outcome: user level, payment sequence and a GamebaseException, all
 * nullable.
 */
package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.base.GamebaseException

interface PaymentCallback : GamebaseCallback2 {
    fun onPayment(
        taaUserLevel: Int?,
        paymentSeq: String?,
        gbException: GamebaseException?
    )
}
