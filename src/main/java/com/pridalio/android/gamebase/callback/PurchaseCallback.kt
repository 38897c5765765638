/*
 * Callback receiving a purchase outcome. Store code and product id are non-null, while the app
 * key, item sequence, payload, receipt, level and error may each be null.
 */
package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseCallback : GamebaseCallback2 {
    fun onPurchase(
        iapAppKey: String?,
        storeCode: String,
        itemSeq: Long?,
        gamebaseProductId: String,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    )
}
