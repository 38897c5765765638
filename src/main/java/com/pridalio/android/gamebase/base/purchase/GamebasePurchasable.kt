/*
 * Contract of a store adapter. init takes the IAP app key, user, zone and store map and returns a
 * GamebaseException or null. The query and purchase methods then deliver a result list or receipt,
 * or an exception, through a callback instead of returning it. purchase comes in two forms: by
 * console item sequence, or by Gamebase product with an optional developer payload.
 * onActivityResult is forwarded to the adapter, and setUserId and setDebugMode change its state
 * between calls.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import org.json.JSONObject

/** The purchase module GamebaseCore holds: a store adapter. */
interface GamebasePurchasable {
    fun init(gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration): GamebaseException?

    /** Items the store sells, then the console's items the store can't sell. */
    fun requestProductDetails(activity: Activity, storeCode: String,
                              callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit)

    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                   callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit)

    /**
     * Unlike the other queries, activity may be null here.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                   callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, purchasableConfiguration: PurchasableConfiguration,
                                  callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    /**
     * Buys by the console's item sequence number rather than by product; the gamebasePayload JSON
     * is passed along with the purchase.
     */
    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject,
                 callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    fun purchase(activity: Activity, storeCode: String, gamebaseProduct: GamebasePurchase.GamebaseProduct,
                 gamebasePayload: JSONObject, developerPayload: String?,
                 callback: (PurchasableReceipt?, GamebaseException?) -> Unit)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun setUserId(userId: String?)

    fun setDebugMode(enabled: Boolean)
}
