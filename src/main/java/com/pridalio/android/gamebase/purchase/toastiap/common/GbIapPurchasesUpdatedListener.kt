/*
 * Defines the callback for purchases the store reports on its own. Each purchase comes with the
 * IAP result it arrived with.
 */
package com.pridalio.android.gamebase.purchase.toastiap.common

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Purchases the store reports outside a purchase call. */
fun interface GbIapPurchasesUpdatedListener {
    fun onPurchasesUpdated(storeCode: String, results: List<GbIapPurchaseResult>)
}

class GbIapPurchaseResult(val result: GbIapResult, val receipt: PurchasableReceipt) {
    /**
     * Reads straight through to the wrapped IAP result. The receipt is carried whatever that
     * result is.
     */
    val isSuccess: Boolean
        get() = result.isSuccess
}
