/*
 * Provides static purchase entry points that each record the caller's activity on GamebaseCore,
 * then forward to PurchaseManager together with the core's purchase component. No method here
 * checks initialization, the component or the callback. The component, activity and callback reach
 * PurchaseManager as given, nulls included. The store code pair reads and writes through
 * PurchaseManager without involving the core.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchasecore.PurchaseManager

class PurchaseWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestPurchasableItems(
            activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>?>?
        ) {
            // The activity is stored only when non-null, so a null argument leaves the core's
            // previous activity in place while still being passed on as null to PurchaseManager.
            // Every activity-taking method below repeats this pattern.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseManager.requestPurchasableItems(GamebaseCore.getInstance().getPurchase(), activity, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestPurchasableItemList(
            activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Same route as requestPurchasableItems, but through
            // PurchaseManager.requestPurchasableItemList; the two differ only in the manager
            // method they reach.
            PurchaseManager.requestPurchasableItemList(GamebaseCore.getInstance().getPurchase(), activity, callback)
        }

        /**
         * This is the only method here whose callback parameter is non-nullable, so Kotlin callers
         * must supply one; the configuration may still be null.
         */
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestSubscriptionStatuses(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>?>
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseManager.requestSubscriptionStatuses(GamebaseCore.getInstance().getPurchase(), activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun purchaseProduct(
            activity: Activity?, gamebaseProductId: String?,
            callback: GamebaseDataCallback<PurchasableReceipt?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Passes null in the payload slot, so this behaves as purchaseProductWithPayload with
            // no payload; both reach PurchaseManager.purchaseProduct.
            PurchaseManager.purchaseProduct(GamebaseCore.getInstance().getPurchase(), activity, gamebaseProductId, null, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestNonConsumableReceipts(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseManager.requestNonConsumableReceipts(GamebaseCore.getInstance().getPurchase(), activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun retryUnfinishedTransactions(
            activity: Activity?,
            callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            PurchaseManager.retryUnfinishedTransactions(GamebaseCore.getInstance().getPurchase(), activity, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun purchaseProductWithPayload(
            activity: Activity?, gamebaseProductId: String?,
            payload: String?, callback: GamebaseDataCallback<PurchasableReceipt?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The payload is forwarded unchanged, null included, in the slot that purchaseProduct
            // fills with null.
            PurchaseManager.purchaseProduct(GamebaseCore.getInstance().getPurchase(), activity, gamebaseProductId, payload, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun purchaseItem(
            activity: Activity?,
            itemSeq: Long,
            callback: GamebaseDataCallback<PurchasableReceipt?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Identifies the item by a numeric sequence instead of a product id string; since the
            // Long is a primitive, this argument cannot be null.
            PurchaseManager.purchaseItem(GamebaseCore.getInstance().getPurchase(), activity, itemSeq, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestPurchasableReceipts(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>?>?
        ) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Same shape as requestNonConsumableReceipts, including the optional configuration,
            // but reaching PurchaseManager.requestPurchasableReceipts.
            PurchaseManager.requestPurchasableReceipts(GamebaseCore.getInstance().getPurchase(), activity, configuration, callback)
        }

        /**
         * The store code methods take no activity and do not touch the core. setStoreCode passes
         * null through unchanged, and getStoreCode may return null.
         */
        @JvmStatic
        fun setStoreCode(storeCode: String?) {
            PurchaseManager.setStoreCode(storeCode)
        }

        @JvmStatic
        fun getStoreCode(): String? = PurchaseManager.getStoreCode()
    }
}
