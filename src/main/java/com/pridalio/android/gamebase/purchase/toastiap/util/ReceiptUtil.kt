package com.pridalio.android.gamebase.purchase.toastiap.util

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

object ReceiptUtil {
    /** Only a receipt the server recorded (it has a payment seq) is reported. */
    fun shouldSkipReport(receipt: PurchasableReceipt?) = receipt?.paymentSeq.isNullOrEmpty()
}
