/*
 * Connects Gamebase purchase calls to GbIapDelegate and turns each GbIapResult into a
 * GamebaseException or a result for the caller's callback. init checks the store adapter, its
 * version and the store setup, then initializes the delegate on the UI thread and registers the
 * purchases-updated listener and the promotion listener. Every request first asks
 * getInitializeResult, which returns either the stored init error or a not-initialized error, and
 * stops there if it gets one. Purchases by itemSeq look up the market item id in itemSeqMap, which
 * requestProductDetails fills. The processingPurchase flag lets only one purchase run at a time.
 * Successful receipts go to the internal report, unless ReceiptUtil says to skip them, and then to
 * the callback or the user listener.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.getInternalReport
import com.pridalio.android.gamebase.initGameInfo
import com.pridalio.android.gamebase.reportFuncPayload
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.error.ErrorUtil
import com.pridalio.android.gamebase.util.ReflectionUtil
import com.pridalio.android.gamebase.util.ValidationUtil
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import com.pridalio.android.gamebase.purchase.toastiap.common.GbIapPurchasesUpdatedListener
import com.pridalio.android.gamebase.purchase.toastiap.common.GbIapResult
import com.pridalio.android.gamebase.purchase.toastiap.delegate.GbIapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.model.GbIapPurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.util.ReceiptUtil
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * This is adapter class for the IAP SDK.
 */
class PurchaseIAPAdapter : GamebasePurchasable {

    /**
     * Set only inside the UI-thread block of init, after delegate.initialize returns without
     * throwing; promotionListener reads it and does nothing useful while it is null or empty.
     */
    private var initStoreCode: String? = null
    /**
     * Holds the error from a failed init check or a failed delegate initialization, and is reset
     * to null once initialization succeeds; getInitializeResult returns it before anything else.
     */
    private var initializeResult: GamebaseException? = null
    /**
     * Both purchase overloads set this to true before starting and back to false on each way the
     * purchase can end; while it is true, a second purchase fails at once with error 4003.
     */
    private val processingPurchase = AtomicBoolean(false) //check this flag to avoid before previous purchase done

    // Cache user settings for lazily evaluating itemSeq to MarketItemId
    internal var userPurchaseUpdatedListener: ((PurchasableReceipt) -> Unit)? = null
    /**
     * Maps itemSeq to marketItemId and is rebuilt in full on each successful
     * requestProductDetails; for example, a valid item with itemSeq 1001 and marketItemId
     * "gem_100" gives the entry 1001 -> "gem_100".
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    // to get application context
    internal var cachedContext = WeakReference<Context?>(null)

    /**
     * Registered with the delegate in init. Failed results in the list are dropped; each
     * successful receipt is reported once and then passed to userPurchaseUpdatedListener, even
     * when reporting is skipped.
     */
    private val iapPurchasesUpdatedListener = GbIapPurchasesUpdatedListener { _, purchaseResultList ->
        // check if there are any successful transactions and callback
        purchaseResultList
            .filter { it.isSuccess }
            .map { it.receipt }
            .forEach { receipt ->

                // transaction was successful, report transaction
                if (!ReceiptUtil.shouldSkipReport(receipt)) {
                    // isReported becomes true only when the cached context is still alive and
                    // getInternalReport returns a report for it, so the receipt goes to exactly
                    // one of the two reporters.
                    var isReported = false
                    cachedContext.get()?.let { getInternalReport(it)?.let { report -> isReported = true; report.reportPurchase(receipt) } }

                    // Fallback reporter, used when the weakly held context has been collected or
                    // no internal report is available for it.
                    if (!isReported)
                        initGameInfo()?.reportPurchase(receipt)
                }

                // user purchase updated event
                userPurchaseUpdatedListener?.invoke(receipt)
            }
    }

    private fun isProcessingPurchase(): Boolean {
        return processingPurchase.get()
    }

    /**
     * Internal so code outside the purchase overloads can clear or set the one-purchase-at-a-time
     * flag.
     */
    internal fun setProcessingPurchase(isProcessing: Boolean) {
        processingPurchase.set(isProcessing)
    }

    /**
     * Set on GamebasePurchaseBroadcastReceiver in init. When invoked, it requests consumable
     * purchases for the initialized store, which also reports each returned receipt; the result
     * here is only logged.
     */
    private val promotionListener: () -> Unit = {
        val nonNullLauncherStoreList = listOf("GG")
        val nonNullLauncherAdapterStoreList = arrayListOf<String>().apply {
            // Keeps only the store codes from nonNullLauncherStoreList whose adapter class is in
            // the build; only those stores may go on when no activity is cached.
            for (launcherStoreCode in nonNullLauncherStoreList) {
                if (isPurchaseAdapterIncludedInBuild(launcherStoreCode))
                    add(launcherStoreCode)
            }
        }

        initStoreCode?.takeIf { it.isNotEmpty() }?.let { initStoreCode ->
            val lastCachedActivity: Activity? = GamebaseCore.getInstance().getLastCachedActivity()

            // For any other store, a null activity stops the promotion flow and is only reported.
            // return@let yields Unit, which is not null, so the ?: run branch below does not also
            // run.
            if (!nonNullLauncherAdapterStoreList.contains(initStoreCode) && lastCachedActivity == null) {
                reportFuncPayload(
                    "${TAG}.promotionListener.invoke",
                    "'lastCachedActivity' is null in NonNull store('$initStoreCode') when promotionListener.invoke called.",
                    null
                )
                return@let
            }

            // A default configuration is built on each invocation; no caller-specific settings
            // reach this query.
            val purchasableConfiguration = PurchasableConfiguration.newBuilder().build()

            val funcName = "promotionListener.invoke"
            requestConsumablePurchases(
                lastCachedActivity,
                initStoreCode,
                purchasableConfiguration
            ) { receiptList, error ->
                if (error != null) {
                    Logger.w(TAG, "$funcName : requestConsumablePurchases() is failed : $error")
                } else {
                    Logger.d(TAG, "$funcName : requestConsumablePurchases() is succeeded : $receiptList")
                }
            }
        } ?: run {
            // Reached when initStoreCode is null or empty, for example when the broadcast arrives
            // before delegate initialization succeeded.
            reportFuncPayload(
                "${TAG}.promotionListener.invoke",
                "initStoreCode is null when promotionListener.invoke called.",
                null
            )
        }
    }

    /**
     * On success the cache is cleared, filled from itemList, and the invalid items are then
     * removed before the callback runs, so the callback sees the refreshed map. Example: items
     * {1:"a", 2:"b"} with item 2 also in invalidItemList leave the map as {1:"a"}. Clearing first
     * drops entries for items the store no longer returns.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        // before query
        getInitializeResult()?.let {
            callback(null, null, it)
            return
        }

        // Catches GbIapServiceNotInitException thrown by the delegate call itself and reports it
        // through the callback with code 4001.
        try {
            // query product details
            GbIapDelegate.requestProductDetails(activity, storeCode) { resultStoreCode, iapResult, itemList, invalidItemList ->
                // check if query product details is done successfully
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, ${itemList.toString()}, ${invalidItemList.toString()}")

                    // update itemSeqMap
                    itemSeqMap.clear()

                    itemList?.let {
                        for (item in it) {
                            itemSeqMap[item.itemSeq] = item.marketItemId.toString()
                        }
                    }

                    // Invalid items are kept out of the cache, so a later lookup of their itemSeq
                    // queries again and reports the item as invalid.
                    invalidItemList?.let {
                        for (invalidItem in it) {
                            itemSeqMap.remove(invalidItem.itemSeq)
                        }
                    }

                    // callback the success of requesting product details with available itemList and invalidItemList
                    callback(itemList, invalidItemList, null)
                } else {
                    // A failed query caches nothing and gives both lists as null, so the old cache
                    // contents stay in place.
                    val error = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $error")
                    callback(null, null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, null, createGbIapServiceNotInitGamebaseError(e))
            return
        }
    }

    /**
     * Same guard-then-delegate pattern as requestProductDetails; the only setting forwarded from
     * the configuration is whether expired subscriptions are included.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    ) {
        val includeExpiredSubscriptions = purchasableConfiguration.isIncludeExpiredSubscriptions

        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $includeExpiredSubscriptions)")

        // before request subscriptions status
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        try {
            // query all subscriptions status
            GbIapDelegate.requestSubscriptionsStatus(activity, storeCode, includeExpiredSubscriptions) { resultStoreCode, iapResult, marketSubscriptionStatusList ->
                // check if request all subscriptions status is done successfully
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, ${marketSubscriptionStatusList.toString()}")

                    // callback the success of requesting active or expired subscriptions
                    callback(marketSubscriptionStatusList, null)
                } else {
                    val error = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                    Logger.w(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
            return
        }
    }

    /**
     * Resolves itemSeq to a marketItemId. The order is: init guard, then rejection of an itemSeq
     * of 0 or below with error 3, then a hit in the passed map, then a fresh
     * requestProductDetails, which also rebuilds the field cache. Example: itemSeq 7 is not
     * cached; if the refreshed itemList holds 7, its marketItemId is returned; if only
     * invalidItemList holds it, error 3 names the invalid id; otherwise error 3 says the itemSeq
     * does not exist.
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long, itemSeqMap: Map<Long, String>, callback: (productId: String?, error: GamebaseException?) -> Unit) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        // before purchase
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        if (itemSeq < 1L) {
            callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "productId == isNullOrBlank(), itemSeq < 1"))
            return
        }

        // If product data is already cached, return the productId and on success.
        itemSeqMap[itemSeq]?.let {
            callback(it, null)
            return
        }

        try {
            // If product data is not cached, re-fetch the data and return the productId or error.
            requestProductDetails(activity, storeCode) { itemList, invalidItemList, e ->
                if (e == null) {
                    // match the itemSeq to get the productId (marketItemId)
                    val productId = itemList?.find { it.itemSeq == itemSeq }?.marketItemId
                    // A found item with an empty marketItemId counts as not found and falls
                    // through to the invalid-item check.
                    if (!productId.isNullOrEmpty()) {
                        callback(productId, null)
                        return@requestProductDetails
                    }

                    // So, check if the itemSeq is in the invalidItemList?
                    // If it is, the product is invalid.
                    val invalidProductId = invalidItemList?.find { it.itemSeq == itemSeq }?.marketItemId
                    if (!invalidProductId.isNullOrEmpty()) {
                        TAG.let {
                            val msg = "$it.requestProductId() failed invalidProduct : $invalidProductId"
                            Logger.e(it, msg)
                            callback(
                                null,
                                GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)
                            )
                        }
                        return@requestProductDetails
                    }

                    // Else, the product does not exist.
                    TAG.let {
                        val msg = "$it.requestProductId() failed productId is not exist : $itemSeq"
                        Logger.e(it, msg)
                        callback(
                            null,
                            GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)
                        )
                    }
                    return@requestProductDetails
                }

                // Errors from requestProductDetails, including its own init-guard error, are
                // passed on unchanged.
                TAG.let {
                    Logger.e(it, "$it.requestProductId() failed requestProductDetails : $e")
                    callback(null, e)
                }
            }
            return
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
            return
        }
    }

    /**
     * The activity may be null so that promotionListener can call this without one. The callback
     * runs before the receipts are reported, and the report uses the activity's application
     * context when there is an activity.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        // before request consumable purchase
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        try {
            // query consumable purchases
            GbIapDelegate.requestConsumablePurchases(activity, storeCode, purchasableConfiguration) { resultStoreCode, iapResult, purchasedItemList ->
                // check if consumables were fetched
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, ${purchasedItemList.toString()}")

                    // callback the success
                    callback(purchasedItemList, null)

                    purchasedItemList?.forEach { receipt ->
                        // transaction was successful, report transaction
                        if (!ReceiptUtil.shouldSkipReport(receipt)) {
                            getInternalReport(activity?.applicationContext)?.reportPurchase(receipt)
                        }
                    }
                } else {
                    val error = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                    Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
            return
        }
    }

    /**
     * Same flow as requestConsumablePurchases, except that the returned receipts are not reported
     * here.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        // before request active purchase
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        try {
            // query all active purchases
            GbIapDelegate.requestActivatedPurchases(activity, storeCode, purchasableConfiguration) { resultStoreCode, iapResult, purchasedItemList ->
                // check if active purchases were fetched
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, ${purchasedItemList.toString()}")

                    // callback the success
                    callback(purchasedItemList, null)
                } else {
                    val error = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                    Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
            return
        }
    }

    /**
     * These overrides are required by GamebasePurchasable; this adapter does nothing with activity
     * results, the user id or the debug mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // NA
    }

    override fun setUserId(userId: String?) {
        // NA
    }

    override fun setDebugMode(enabled: Boolean) {
        // NA
    }

    /**
     * Each failed check calls handleInitError and returns null, so callers see the failure only
     * through initializeResult on their next request; a version mismatch is the only error
     * returned directly, and it leaves initializeResult unset. The real initialization is posted
     * to the UI thread, so it may finish after init returns; until then getInitializeResult
     * reports that the delegate is not initialized.
     */
    override fun init(gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration): GamebaseException? {
        Logger.d(TAG, "init($gbIapConfiguration)")

        val storeCode = gbIapConfiguration.storeCode
        // Stored before any check, so the user listener is kept even when init fails.
        userPurchaseUpdatedListener = gbIapConfiguration.userPurchaseUpdatedListener

        // check the dependency, iap module
        if (!isPurchaseAdapterIncludedInBuild(storeCode)) {
            handleInitError("Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-) for $storeCode is included in the build.gradle.", gbIapConfiguration)
            return null
        }

        // check iap module version
        getAdapterVersionError()?.let {
            return it
        }

        // check the dependency, storeCode is supported.
        if (!storeCode.isAvailableStore()) {
            handleInitError("The storeCode($storeCode) module is not supported by nhn cloud.Available Store codes are ${ReflectionUtil.getStringsInClass(IapStoreCode::class.java.name, true)}", gbIapConfiguration)
            return null
        }

        // the IAP module needs the 'storeIdMap'.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            handleInitError("The storeCode($storeCode) is not defined in Gamebase IAP Console. Please refer to console guide. https://docs.cynovio.com/en/Game/Gamebase/en/oper-purchase/", gbIapConfiguration)
            return null
        }

        // The start of initialization is reported only after every check above has passed.
        getInternalReport(gbIapConfiguration.activity.applicationContext)?.reportPurchaseInitStart()

        // Activity.runOnUiThread runs the block at once when init is already on the UI thread, and
        // otherwise posts it to the UI thread.
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "GbIapDelegate.initialize()")

            try {
                val delegate = GbIapDelegate

                // initialize IAP plugin
                delegate.initialize(gbIapConfiguration)

                // cache the storeCode
                initStoreCode = storeCode

                // cache context
                cachedContext = WeakReference(gbIapConfiguration.activity.applicationContext)

                // set iapPurchasesUpdatedListener
                delegate.setPurchasesUpdatedListener(iapPurchasesUpdatedListener)

                // set promotionListener
                GamebasePurchaseBroadcastReceiver.setListener(promotionListener)

                // no errors -> initialized -> reset the 'initializeResult'
                initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()

                // An empty app key gets its own message; any other exception is described by its
                // message and stack trace.
                val msg = when (gbIapConfiguration.appKey.isEmpty()) {
                    true -> "The app key of the IAP is empty.\nThis is not a normal situation."
                    false -> "Exception from GbIapDelegate.initialize().\nError Message : ${e.message}\nStack Trace : ${ValidationUtil.getStackTraceString(e)}"
                }

                Logger.e(TAG, msg)
                // Stored as error 4001, so every later request fails with this error until a later
                // initialization succeeds.
                initializeResult = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    4001,
                    msg,
                    e
                )

                reportFuncPayload("$TAG.init()", msg, initializeResult)
            }
        }

        return null
    }

    /**
     * The flag is set before the async product lookup and cleared on each ending: the delegate's
     * result callback, an in-progress or not-initialized exception, a product lookup error, or a
     * not-initialized exception thrown while starting the lookup.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        // before purchase
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        // block multiple purchase processes
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        try {
            // check product data is saved in itemSeqMap with itemSeq, if not query product details
            requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, productDetailsError ->
                // update product details
                if (productDetailsError == null) {
                    // productId!! relies on requestProductId passing a non-null id whenever it
                    // passes no error.
                    val purchaseParams = GbIapPurchaseParams.Builder()
                        .setProductId(productId!!)
                        .setGamebasePayload(gamebasePayload.toString())
                        .build()

                    // initiate purchase flow
                    try {
                        // The flag is cleared before the caller's callback runs, so that callback
                        // can start another purchase.
                        GbIapDelegate.purchase(activity, storeCode, purchaseParams) { resultStoreCode, iapResult, purchase ->
                            setProcessingPurchase(false)
                            if (iapResult.isSuccess) {
                                Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, ${purchase.toString()}")

                                // callback the success of purchase transaction
                                callback(purchase, null)

                                // transaction was successful, report transaction
                                if (!ReceiptUtil.shouldSkipReport(purchase)) {
                                    getInternalReport(activity.applicationContext)?.reportPurchase(purchase)
                                }
                            } else {
                                val e = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                                Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $e")
                                callback(null, e)
                            }
                        }
                    } catch (e: GbIapInProgressException) {
                        // An in-progress exception from the delegate maps to the same code 4003 as
                        // the local busy check.
                        setProcessingPurchase(false)
                        callback(null, GamebaseError.newError(DOMAIN, 4003, e))
                    } catch (e: GbIapServiceNotInitException) {
                        setProcessingPurchase(false)
                        callback(null, createGbIapServiceNotInitGamebaseError(e))
                    }
                    return@requestProductId
                }

                // The product lookup failed, so no purchase flow was started and the flag must be
                // released here.
                setProcessingPurchase(false)
                callback(null, productDetailsError)
            }
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Takes the market item id straight from the product, so the itemSeq cache is not used, and it
     * also passes developerPayload through. When marketItemId is null or empty the call fails with
     * error 3 before the busy flag is set.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        gamebaseProduct: GamebasePurchase.GamebaseProduct,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        val productId = gamebaseProduct.marketItemId
        val gamebaseProductId = gamebaseProduct.gamebaseProductId

        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        // before purchase check status
        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        // block multiple purchase processes
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        if (!productId.isNullOrEmpty()) {
            setProcessingPurchase(true)

            // save the gamebaseProductId to the payload
            gamebasePayload.put("gamebaseProductId", gamebaseProductId)

            val purchaseParams = GbIapPurchaseParams.Builder()
                .setProductId(productId)
                .setGamebasePayload(gamebasePayload.toString())
                .setDeveloperPayload(developerPayload)
                .build()

            // initiate purchase flow
            try {
                GbIapDelegate.purchase(activity, storeCode, purchaseParams) { resultStoreCode, iapResult, purchase ->
                    setProcessingPurchase(false)

                    if (iapResult.isSuccess) {
                        Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, ${purchase.toString()}")

                        // callback the success of purchase transaction
                        callback(purchase, null)

                        // transaction was successful, report transaction
                        if (!ReceiptUtil.shouldSkipReport(purchase)) {
                            getInternalReport(activity.applicationContext)?.reportPurchase(purchase)
                        }
                    } else {
                        val e = GbIapResult.iapResultConvertToGamebaseException(iapResult, DOMAIN)
                        Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $e")
                        callback(null, e)
                    }
                }
            } catch (e: GbIapInProgressException) {
                setProcessingPurchase(false)
                callback(null, GamebaseError.newError(DOMAIN, 4003, e))
            } catch (e: GbIapServiceNotInitException) {
                setProcessingPurchase(false)
                callback(null, createGbIapServiceNotInitGamebaseError(e))
            }
        } else {
            val msg = "marketItemId is null or empty in GamebaseProduct : $gamebaseProduct"
            Logger.w(TAG, msg)
            callback(
                null,
                GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)
            )
        }
    }

    /**
     * Maps the delegate's not-initialized exception to 4001, the same code that init failures use.
     */
    internal fun createGbIapServiceNotInitGamebaseError(exception: GbIapServiceNotInitException): GamebaseException {
        return GamebaseError.newError(DOMAIN, 4001, exception)
    }

    // builds e.g. "com.pridalio.android.gamebase.purchase.<storecode>.Purchase<Storecode>"
    private fun getAdapterClassFullName(storeCode: String): String {
        // The store code is lowercased once: it becomes the package segment as is, and the class
        // name suffix after capitalizeFirstLetter.
        val packageName = storeCode.lowercase(Locale.ROOT)
        val className = "Purchase" + ValidationUtil.capitalizeFirstLetter(storeCode.lowercase(Locale.ROOT))
        return "com.pridalio.android.gamebase.purchase.$packageName.$className"
    }

    /**
     * Goes through every string constant of IapStoreCode. For each adapter class present in the
     * build, it reads the object's INSTANCE field by reflection and compares its adapterVersion to
     * the SDK version, ignoring case. The first mismatch returns error 1, and stores without a
     * class are skipped. Example: SDK "2.81.0" with an adapter reporting "2.80.0" gives error 1
     * naming that adapter.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        val storeCodeList = ReflectionUtil.getStringsInClass(IapStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()

        // every store adapter included in the build must have the same version as the SDK
        for (storeCode in storeCodeList) {
            try {
                val adapterName = "Purchase" + ValidationUtil.capitalizeFirstLetter(storeCode.lowercase(Locale.ROOT))
                // INSTANCE is the static field Kotlin creates for an object declaration; getting
                // it with a null receiver works because the field is static.
                val declaredField = Class.forName(getAdapterClassFullName(storeCode)).getDeclaredField("INSTANCE")
                declaredField.isAccessible = true
                val adapterVersion = (declaredField.get(null) as Purchasable).adapterVersion
                if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                    val msg = "Gamebase.getSDKVersion($sdkVersion) != $adapterName.getAdapterVersion($adapterVersion)"
                    val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)
                    Logger.w(TAG, msg)
                    reportVersionMismatched("Check Purchase Adapter Version($adapterName)", msg)
                    return error
                }
            } catch (e: ClassNotFoundException) {
                // adapter for this store is not included in the build
            }
        }

        // After the per-store adapters, the SDK version is also compared with this adapter's own
        // version string.
        if (!sdkVersion.equals("2.81.0", ignoreCase = true)) {
            val msg = "Gamebase.getSDKVersion($sdkVersion) != $TAG(2.81.0)"
            val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)
            Logger.w(TAG, msg)
            reportVersionMismatched("Check Purchase Adapter Version($TAG)", msg)
            return error
        }
        return null
    }

    /**
     * Logs the message, stores it as init error 4001 for getInitializeResult, and reports the
     * failure with the app key and the init settings.
     */
    private fun handleInitError(errorMsg: String, gbIapConfiguration: GamebaseInternalPurchasableInitConfiguration) {
        Logger.e(TAG, errorMsg)
        initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, errorMsg)
        getInternalReport(gbIapConfiguration.activity.applicationContext)
            ?.reportPurchaseInitFailed(gbIapConfiguration.appKey, gbIapConfiguration.toPurchaseInitSettings(), errorMsg)
    }

    private fun String.isAvailableStore(): Boolean {
        // This is an exact, case-sensitive match against the IapStoreCode string constants, so a
        // store code in another case is rejected.
        return ReflectionUtil.getStringsInClass(IapStoreCode::class.java.name, true).contains(this)
    }

    /**
     * The build includes the adapter exactly when its class can be loaded by name; a
     * ClassNotFoundException means it is not included.
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String): Boolean {
        val adapterClassFullName = getAdapterClassFullName(storeCode)
        return try {
            Class.forName(adapterClassFullName)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * A stored init error wins first, when ErrorUtil.isError accepts it; otherwise the delegate
     * must report that it is initialized. A null result means requests may go ahead.
     */
    internal fun getInitializeResult(): GamebaseException? {
        if (ErrorUtil.isError(initializeResult)) {
            return initializeResult
        }
        if (!GbIapDelegate.isInitialized()) {
            return GamebaseError.newErrorWithAppendMessage(TAG, 4001, "IapDelegate.isInitialized() is false.")
        }
        return null
    }

    companion object {
        /**
         * TAG is used in logs and report names, and also as the error domain in
         * getInitializeResult's not-initialized error; DOMAIN is used for every other error.
         */
        private const val TAG = "PurchaseIAPAdapter"
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
    }

}
