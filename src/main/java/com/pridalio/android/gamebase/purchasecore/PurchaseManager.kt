/*
 * Gives the game one entry point per purchase query or purchase, each routed through run. run
 * checks the preconditions in a fixed order and calls back with the first one that fails. It
 * re-initializes the module only when the logged-in user or the store code differs from the last
 * successful start. State lives in two process-wide fields: an overriding store code and the
 * started pair. Most methods pass the module's answer to the game callback unchanged.
 * requestPurchasableItemList and retryUnfinishedTransactions reshape it first.
 */
package com.pridalio.android.gamebase.purchasecore

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import org.json.JSONObject

/**
 * Checks each purchase call (initialized, logged in, an activity, a purchase module in the build),
 * starts the module for the logged-in user and the store code with the launching info's IAP
 * settings, and hands the call to it on the UI thread.
 */
object PurchaseManager {
    /**
     * Domain attached to every precondition error raised in run.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.purchasecore.PurchaseManager"
    /**
     * Null means getStoreCode falls back to the system info's store code.
     */
    private var storeCode: String? = null
    /** The user and store code the module was last started for. */
    private var started: Pair<String, String>? = null

    /**
     * Passing null restores the configured store code. Any change takes effect on the next call,
     * which then re-initializes because started no longer matches.
     */
    fun setStoreCode(storeCode: String?) {
        this.storeCode = storeCode
    }

    /** The one set, else the configuration's. */
    fun getStoreCode(): String? = storeCode ?: GamebaseSystemInfo.getInstance().storeCode

    /**
     * The checks run in this order: initialized, logged in, an activity, and a module present. A
     * null callback makes failures silent. The store code is resolved before the hop to the UI
     * thread, so one call uses one code throughout.
     */
    private fun <T> run(purchase: GamebasePurchasable?, activity: Activity?, callback: GamebaseDataCallback<T>?,
                        call: (GamebasePurchasable, Activity, String) -> Unit) {
        // The message is appended to the standard error for that code.
        val fail: (Int, String) -> Unit = { code, message ->
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, code, message))
        }
        val core = GamebaseCore.getInstance()
        if (!core.isInitialized) return fail(GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized.")
        val userId = Gamebase.getUserID() ?: return fail(GamebaseError.NOT_LOGGED_IN, "Log in first.")
        // The given activity wins. Without one, the core's last cached activity is used.
        val current = activity ?: core.lastCachedActivity ?: return fail(GamebaseError.INVALID_PARAMETER, "No activity.")
        if (purchase == null) return fail(GamebaseError.PURCHASE_NOT_INITIALIZED, "No purchase module in the build.")
        // With no store code set or configured, the empty string is used, and it still takes part
        // in the started comparison.
        val store = getStoreCode().orEmpty()
        current.runOnUiThread {
            // Pair equality compares both parts, and started is null on the first call. For
            // example, started ("u1","A") and a store switched to "B" gives ("u1","B"), so init
            // runs again.
            if (started != userId to store) {
                val iap = core.launchingInfo?.iap
                // Missing launching info or IAP settings yield an empty app key and an empty store
                // id list, and init decides what to do with them.
                val error = purchase.init(GamebaseInternalPurchasableInitConfiguration(current, iap?.appKey.orEmpty(),
                    userId, store, GamebaseSystemInfo.getInstance().zoneType, iap?.storeIds.orEmpty(), null))
                // On an init error the requested call is not made and started keeps its old value.
                // The next call therefore tries init again.
                if (error != null) {
                    callback?.onCallback(null, error)
                    return@runOnUiThread
                }
                // Recorded only after init succeeds.
                started = userId to store
            }
            // The module call runs on the UI thread, after any init.
            call(purchase, current, store)
        }
    }

    /**
     * Passes only the items the store sells. The invalid list is dropped.
     */
    fun requestPurchasableItems(purchase: GamebasePurchasable?, activity: Activity?,
                                callback: GamebaseDataCallback<List<PurchasableItem>?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestProductDetails(current, store) { items, _, error -> callback?.onCallback(items, error) }
        }

    /** Every item at the IAP console: those the store sells, then the rest. */
    fun requestPurchasableItemList(purchase: GamebasePurchasable?, activity: Activity?,
                                   callback: GamebaseDataCallback<List<PurchasableItem>?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestProductDetails(current, store) { items, invalidItems, error ->
                callback?.onCallback(if (error == null) items.orEmpty() + invalidItems.orEmpty() else null, error)
            }
        }

    /**
     * Here the callback is non-null and receives the statuses and error exactly as the module
     * gives them. A null configuration becomes a default-built one.
     */
    fun requestSubscriptionStatuses(purchase: GamebasePurchasable?, activity: Activity?,
                                    configuration: PurchasableConfiguration?,
                                    callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>?>) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestSubscriptionsStatus(current, store, configuration ?: PurchasableConfiguration.newBuilder().build(),
                callback::onCallback)
        }

    /** The Gamebase product id is the product's id at the IAP console. */
    fun purchaseProduct(purchase: GamebasePurchasable?, activity: Activity?, gamebaseProductId: String?,
                        payload: String?, callback: GamebaseDataCallback<PurchasableReceipt?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.purchase(current, store, GamebasePurchase.GamebaseProduct(gamebaseProductId, gamebaseProductId),
                JSONObject(), payload) { receipt, error -> callback?.onCallback(receipt, error) }
        }

    /**
     * Buys by item sequence with an empty JSON object as the extra data and no game payload.
     */
    fun purchaseItem(purchase: GamebasePurchasable?, activity: Activity?, itemSeq: Long,
                     callback: GamebaseDataCallback<PurchasableReceipt?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.purchase(current, store, itemSeq, JSONObject()) { receipt, error -> callback?.onCallback(receipt, error) }
        }

    /** Non-consumable purchases and subscriptions in force. */
    fun requestNonConsumableReceipts(purchase: GamebasePurchasable?, activity: Activity?,
                                     configuration: PurchasableConfiguration?,
                                     callback: GamebaseDataCallback<List<PurchasableReceipt>?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestActivatedPurchases(current, store, configuration ?: PurchasableConfiguration.newBuilder().build()) {
                // Receipts and error pass through unchanged. A null configuration was replaced by
                // a default-built one above.
                receipts, error -> callback?.onCallback(receipts, error)
            }
        }

    /** Paid purchases not consumed yet. */
    fun requestPurchasableReceipts(purchase: GamebasePurchasable?, activity: Activity?,
                                   configuration: PurchasableConfiguration?,
                                   callback: GamebaseDataCallback<List<PurchasableReceipt>?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestConsumablePurchases(current, store, configuration ?: PurchasableConfiguration.newBuilder().build()) {
                // The same pass-through as requestNonConsumableReceipts, but for the consumable
                // query.
                receipts, error -> callback?.onCallback(receipts, error)
            }
        }

    /**
     * The IAP server keeps each paid purchase until the game consumes it: those are the
     * transactions the game has yet to finish, handed back again.
     */
    fun retryUnfinishedTransactions(purchase: GamebasePurchasable?, activity: Activity?,
                                    callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?) =
        run(purchase, activity, callback) { module, current, store ->
            module.requestConsumablePurchases(current, store, PurchasableConfiguration.newBuilder().build()) { receipts, error ->
                callback?.onCallback(receipts?.let {
                    // Every returned receipt goes to successList and failList is always empty. For
                    // example, 3 receipts give 3 successes and 0 failures. When the module gives
                    // null receipts, the game gets a null result with the error.
                    PurchasableRetryTransactionResult().apply { successList = it; failList = emptyList() }
                }, error)
            }
        }
}
