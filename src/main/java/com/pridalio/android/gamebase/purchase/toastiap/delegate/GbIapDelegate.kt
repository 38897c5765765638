/*
 * Forwards initialization, listener registration, product, subscription and purchase queries, and
 * purchases to CynoVioIap. Each IapResult is wrapped in a GbIapResult, and IapProduct, IapPurchase
 * and MobillSubscriptionStatus values are mapped onto Gamebase's item, receipt and status objects.
 * Each request method hands back the store code it was given rather than one taken from the
 * answer. The payload is packed in purchase and unpacked in toReceipt, so the two must keep using
 * the same key.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import android.app.Activity
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.CynoVioIap
import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.common.GbIapPurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.common.GbIapPurchasesUpdatedListener
import com.pridalio.android.gamebase.purchase.toastiap.common.GbIapResult
import com.pridalio.android.gamebase.purchase.toastiap.model.GbIapPurchaseParams
import org.json.JSONObject

/**
 * Hands the adapter's calls to the cloud SDK's IAP client and turns its answers into Gamebase's
 * types. The store takes one developer payload: the Gamebase payload travels in it as JSON, with
 * the game's payload under "developerPayload".
 */
object GbIapDelegate {
    /**
     * Key of the game's own payload inside the JSON payload. purchase writes it and toReceipt
     * reads it back.
     */
    private const val DEVELOPER_PAYLOAD = "developerPayload"

    fun initialize(configuration: GamebaseInternalPurchasableInitConfiguration) {
        // The SDK user id is set before the IAP client is initialized with the same configuration.
        CynoVioSdk.setUserId(configuration.userId)
        // ServiceZone.REAL is passed as the fallback zone for the configured zone type.
        CynoVioIap.initialize(configuration.activity, configuration.appKey, configuration.storeCode,
            ServiceZone.toServiceZone(configuration.zoneType, ServiceZone.REAL))
    }

    fun isInitialized() = CynoVioIap.isInitialized()

    fun setPurchasesUpdatedListener(listener: GbIapPurchasesUpdatedListener) {
        // An update with a null purchase is dropped. Otherwise it goes out as a one-element list,
        // under the store code the purchase itself carries.
        CynoVioIap.setPurchasesUpdatedListener { result, purchase ->
            purchase?.let { listener.onPurchasesUpdated(it.storeCode, listOf(GbIapPurchaseResult(GbIapResult(result), toReceipt(it)))) }
        }
    }

    /**
     * The storeCode argument is not sent to the SDK. It is only echoed to the callback with the
     * result.
     */
    fun requestProductDetails(activity: Activity, storeCode: String,
                              callback: (String, GbIapResult, List<PurchasableItem>?, List<PurchasableItem>?) -> Unit) {
        CynoVioIap.queryProductDetails { result, products, invalidProducts ->
            callback(storeCode, GbIapResult(result),
                products?.map { details ->
                    toItem(details.product).apply {
                        // Only products that came back with details get price, currency and
                        // localized text. Invalid products get only the fields toItem fills.
                        price = details.price
                        currency = details.priceCurrencyCode
                        localizedPrice = details.localizedPrice
                        localizedTitle = details.productTitle
                        localizedDescription = details.productDescription
                    }
                },
                invalidProducts?.map { toItem(it) })
        }
    }

    /**
     * includeExpired goes to the SDK as is. A null status list reaches the callback as null, not
     * as an empty list.
     */
    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, includeExpired: Boolean,
                                   callback: (String, GbIapResult, List<PurchasableSubscriptionStatus>?) -> Unit) {
        CynoVioIap.querySubscriptionsStatus(includeExpired) { result, statuses ->
            callback(storeCode, GbIapResult(result), statuses?.map { toStatus(it) })
        }
    }

    /**
     * As with the other queries, a null purchase list from the SDK stays null rather than becoming
     * empty.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration,
                                   callback: (String, GbIapResult, List<PurchasableReceipt>?) -> Unit) {
        CynoVioIap.queryConsumablePurchases { result, purchases ->
            callback(storeCode, GbIapResult(result), purchases?.map { toReceipt(it) })
        }
    }

    fun requestActivatedPurchases(activity: Activity, storeCode: String, configuration: PurchasableConfiguration,
                                  callback: (String, GbIapResult, List<PurchasableReceipt>?) -> Unit) {
        CynoVioIap.queryActivatedPurchases { result, purchases ->
            callback(storeCode, GbIapResult(result), purchases?.map { toReceipt(it) })
        }
    }

    fun purchase(activity: Activity, storeCode: String, params: GbIapPurchaseParams,
                 callback: (String, GbIapResult, PurchasableReceipt?) -> Unit) {
        // A null gamebasePayload starts from an empty object. Text that isn't a JSON object makes
        // JSONObject throw here, before the purchase starts. Putting a null developerPayload
        // leaves the key out. For example, {"gamebaseProductId":"gem"} with "abc" becomes
        // {"gamebaseProductId":"gem","developerPayload":"abc"}.
        val payload = JSONObject(params.gamebasePayload ?: "{}").put(DEVELOPER_PAYLOAD, params.developerPayload)
        CynoVioIap.purchase(activity, params.productId, payload.toString()) { result, purchase ->
            callback(storeCode, GbIapResult(result), purchase?.let { toReceipt(it) })
        }
    }

    private fun toItem(product: IapProduct) = PurchasableItem().apply {
        // A missing or non-numeric sequence becomes 0. For example, "12" gives 12 and "x12" gives
        // 0.
        itemSeq = product.sequence?.toLongOrNull() ?: 0
        marketItemId = product.id
        // The store product id doubles as the Gamebase product id.
        gamebaseProductId = product.id
        itemName = product.title
        productType = product.type
        isActive = product.isActivated
    }

    private fun toReceipt(purchase: IapPurchase) = PurchasableReceipt().apply {
        // A payload that is absent or isn't a JSON object leaves this null. Then payload falls
        // back to the raw string and gamebaseProductId to the store product id.
        val gamebasePayload = purchase.developerPayload?.let { runCatching { JSONObject(it) }.getOrNull() }
        itemSeq = purchase.productSeq?.toLongOrNull() ?: 0
        price = purchase.price
        currency = purchase.priceCurrencyCode
        paymentSeq = purchase.paymentSequence
        // The SDK's access token is what Gamebase calls the purchase token.
        purchaseToken = purchase.accessToken
        marketItemId = purchase.productId
        productType = purchase.productType
        userId = purchase.userId
        paymentId = purchase.paymentId
        originalPaymentId = purchase.originalPaymentId
        // This unwraps what purchase packed. If the key is absent, as when no developer payload
        // was given, payload is the whole raw JSON string.
        payload = gamebasePayload?.optString(DEVELOPER_PAYLOAD, null) ?: purchase.developerPayload
        purchaseTime = purchase.purchaseTime
        expiryTime = purchase.expiryTime
        gamebaseProductId = gamebasePayload?.optString("gamebaseProductId", null) ?: purchase.productId
        storeCode = purchase.storeCode
        purchaseType = purchase.purchaseType
    }

    /**
     * Unlike toReceipt, the developer payload is copied raw, and the Gamebase product id is always
     * the store product id.
     */
    private fun toStatus(status: MobillSubscriptionStatus) = PurchasableSubscriptionStatus().apply {
        itemSeq = status.productSeq?.toLongOrNull() ?: 0
        price = status.price
        currency = status.priceCurrencyCode
        paymentSeq = status.paymentSequence
        purchaseToken = status.accessToken
        marketItemId = status.productId
        gamebaseProductId = status.productId
        productType = status.productType
        userId = status.userId
        paymentId = status.paymentId
        originalPaymentId = status.originalPaymentId
        payload = status.developerPayload
        purchaseTime = status.purchaseTime
        expiryTime = status.expiryTime
        storeCode = status.storeCode
        purchaseType = status.purchaseType
        statusDescription = status.subscriptionStatus
    }
}
