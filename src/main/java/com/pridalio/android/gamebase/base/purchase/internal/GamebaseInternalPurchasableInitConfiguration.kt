package com.pridalio.android.gamebase.base.purchase.internal

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** What a store adapter needs to start: the IAP app key and the stores the console knows (storeIdMap). */
data class GamebaseInternalPurchasableInitConfiguration(
    val activity: Activity,
    val appKey: String,
    val userId: String,
    val storeCode: String,
    val zoneType: String,
    val storeIdMap: Map<String, *>,
    val userPurchaseUpdatedListener: ((PurchasableReceipt) -> Unit)?
) {
    /** The settings as an init report lists them. */
    fun toPurchaseInitSettings(): Map<String, String> =
        mapOf("storeCode" to storeCode, "zoneType" to zoneType, "storeIdMap" to storeIdMap.toString())
}
