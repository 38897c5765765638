/*
 * Runs purchases across the IAP server (via MobillClient), which lists products and reserves and
 * verifies purchases, and Play Billing, which resolves store details and takes payment. initialize
 * must run first. Every public call goes through background(), which runs the work on a pool
 * thread, turns a thrown error into an IapResult and calls back on the main thread. Store steps
 * block that pool thread through onMain and await. purchase() parks its listener in a static slot;
 * onPurchasesUpdated takes it when the store answers and verifies each purchase at the server.
 */
package com.cynovio.android.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.google.ObfuscatedProfile;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import billing.ErrorUtils;
import billing.PurchaseHelper;
import logging.IapLogWrapper;

/**
 * The in-app purchase client: products and purchase records come from the IAP (Mobill) server,
 * payment from the store's billing (Google Play Billing). Listeners are called on the main thread.
 */
public class CynoVioIap {
    private static final String TAG = "CynoVioIap";
    /**
     * Bound for each single wait in await, whether for a main-thread task, billing setup or a
     * details query. A call with several waits can take longer than this in total.
     */
    private static final long STORE_TIMEOUT_SECONDS = 30;

    public interface ProductDetailsListener {
        /**
         * invalidProducts is null when the result is a failure.
         */
        void onProductDetailsResponse(IapResult result, List<IapProductDetails> products, List<IapProduct> invalidProducts);
    }

    /**
     * Serves both purchase() and updates arriving outside it; purchase is null on failure.
     */
    public interface PurchaseListener {
        void onPurchaseResponse(IapResult result, IapPurchase purchase);
    }

    public interface PurchasesListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }

    public interface SubscriptionsStatusListener {
        void onSubscriptionsStatusResponse(IapResult result, List<MobillSubscriptionStatus> statuses);
    }

    /**
     * Unit of work for background(); throwing IapException chooses the result passed to the
     * callback.
     */
    private interface Call<T> {
        T run() throws IapException;
    }

    /**
     * Cached pool: each blocked call holds its own thread, so calls and per-purchase verifications
     * run at the same time and can finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Volatile because initialize writes these fields on the caller's thread while pool threads
     * and billing callbacks read them.
     */
    private static volatile Context context;
    private static volatile String storeCode;
    private static volatile MobillClient mobill;
    private static volatile BillingClient billing;
    /**
     * Holds the listener of the most recently launched purchase flow; a second purchase() before
     * the store answers replaces it.
     */
    private static volatile PurchaseListener purchaseListener;
    private static volatile PurchaseListener purchasesUpdatedListener;

    /**
     * Checks come before any state changes. An empty app key, or any store code other than Google
     * Play, throws IllegalArgumentException and leaves earlier settings in place.
     */
    public static synchronized void initialize(Context context, String appKey, String storeCode, ServiceZone serviceZone) {
        if (TextUtil.isEmpty(appKey)) {
            throw new IllegalArgumentException("The app key is empty.");
        }
        if (!IapStoreCode.GOOGLE_PLAY_STORE.equals(storeCode)) {
            throw new IllegalArgumentException("Unsupported store code(" + storeCode + ").");
        }
        CynoVioIap.context = context.getApplicationContext();
        CynoVioIap.storeCode = storeCode;
        // Built only on the first call. Later calls keep this client and its connection, so
        // onPurchasesUpdated stays its single purchases listener.
        if (billing == null) {
            billing = BillingClient.newBuilder(CynoVioIap.context)
                    .setListener(CynoVioIap::onPurchasesUpdated)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        // Replaced on every call, so a later initialize switches the zone and key used for server
        // calls. isInitialized tests this field, which is assigned last.
        mobill = new MobillClient(serviceZone, appKey);
    }

    public static boolean isInitialized() {
        return mobill != null;
    }

    /** Receives the purchases that the store reports outside a purchase() call. */
    public static void setPurchasesUpdatedListener(PurchaseListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** The server's products with their store details; products the store can't sell are invalid. */
    public static void queryProductDetails(final ProductDetailsListener listener) {
        // Created per call and filled on the pool thread; the callback reads it only after the
        // work has finished.
        final List<IapProduct> invalid = new ArrayList<>();
        // If the server query throws, the callback gets that failure with null invalid products.
        background(() -> {
            // Groups activated products by billing type in first-seen order, so each storeDetails
            // call receives products of a single type.
            Map<String, List<MobillProductDetails>> byType = new LinkedHashMap<>();
            for (MobillProductDetails product : mobill.queryProducts()) {
                try {
                    // A product that is not activated, or whose type the helper cannot map (it
                    // throws), skips the continue and is added to invalid.
                    if (product.isActivated()) {
                        String type = PurchaseHelper.productTypeToBillingType(product.getType());
                        if (!byType.containsKey(type)) {
                            byType.put(type, new ArrayList<>());
                        }
                        byType.get(type).add(product);
                        continue;
                    }
                } catch (IllegalArgumentException | NullPointerException e) {
                    CynoVioLog.w(TAG, e.toString());
                }
                invalid.add(product);
            }
            List<IapProductDetails> products = new ArrayList<>();
            for (Map.Entry<String, List<MobillProductDetails>> entry : byType.entrySet()) {
                Map<String, ProductDetails> found = new HashMap<>();
                // A failed store query for one type is only logged. All products of that type
                // become invalid, other types are still returned, and the overall result remains a
                // success.
                try {
                    for (ProductDetails details : storeDetails(entry.getKey(), entry.getValue())) {
                        found.put(details.getProductId(), details);
                    }
                } catch (IapException e) {
                    CynoVioLog.w(TAG, "No store details: " + e.getResult());
                }
                for (MobillProductDetails product : entry.getValue()) {
                    ProductDetails details = found.get(product.getId());
                    // A product the store did not return, such as an id unknown to the store,
                    // counts as invalid.
                    if (details == null) {
                        invalid.add(product);
                    } else {
                        products.add(PurchaseHelper.toIapProductDetails(product, details));
                    }
                }
            }
            return products;
        }, (result, products) -> listener.onProductDetailsResponse(result, products, result.isSuccess() ? invalid : null));
    }

    /**
     * Reserves the purchase at the server, then opens the store's purchase flow. The store's answer
     * is verified at the server and given to the listener.
     */
    public static void purchase(final Activity activity, final String productId, final String developerPayload,
                                final PurchaseListener listener) {
        // The work ends once the store flow opens; the purchase outcome arrives later through
        // onPurchasesUpdated.
        background(() -> {
            MobillProductDetails product = null;
            // If the server lists the id more than once, the last activated entry is kept.
            for (MobillProductDetails candidate : mobill.queryProducts()) {
                if (productId.equals(candidate.getId()) && candidate.isActivated()) {
                    product = candidate;
                }
            }
            if (product == null) {
                throw IapExceptions.newError("The product(" + productId + ") is not registered or not activated.");
            }
            // Checked before reserving, so a missing user id leads to no server call.
            String userId = CynoVioSdk.getUserId();
            if (TextUtil.isEmpty(userId)) {
                throw IapExceptions.newDeveloperError("The user id is not set.");
            }
            String type = PurchaseHelper.productTypeToBillingType(product.getType());
            String paymentSeq = mobill.reserve(productId, storeCode, userId, developerPayload).getPaymentSequence();
            // Fails with ITEM_UNAVAILABLE when the store's answer lacks this id.
            ProductDetails details = only(storeDetails(type, Collections.singletonList(product)), productId);
            // Subscriptions take their offer token from the details and other types take the
            // one-time offer token. The profile id carries the user id as JSON.
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(BillingClient.ProductType.SUBS.equals(type)
                                    ? PurchaseHelper.getOfferToken(details) : PurchaseHelper.getOneTimeOfferToken(details))
                            .build()))
                    .setObfuscatedAccountId(paymentSeq)
                    .setObfuscatedProfileId(new ObfuscatedProfile(userId).toJson())
                    .build();
            // Set before the launch, so an answer that arrives as soon as the flow opens finds it.
            // It is cleared if the launch fails, so later updates go to purchasesUpdatedListener.
            purchaseListener = listener;
            // launchBillingFlow is posted to the main thread, and this pool thread waits for its
            // result.
            BillingResult launched = onMain(() -> billing.launchBillingFlow(activity, params));
            if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseListener = null;
                throw new IapException(toResult(launched));
            }
            // Success here means only that the flow opened, so the callback delivers nothing.
            // Failures go through deliver and are logged the same way as store answers.
            return null;
        }, (result, ignored) -> {
            if (!result.isSuccess()) {
                deliver(listener, result, null);
            }
        });
    }

    /** Consumable purchases that are not consumed yet. */
    public static void queryConsumablePurchases(final PurchasesListener listener) {
        // The user id is read when the work runs, not when the call is made. The copy widens the
        // element type to IapPurchase.
        background(() -> new ArrayList<IapPurchase>(mobill.queryConsumablePurchases(storeCode, CynoVioSdk.getUserId())),
                listener::onPurchasesResponse);
    }

    /** Non-consumable products and subscriptions in force. */
    public static void queryActivatedPurchases(final PurchasesListener listener) {
        background(() -> new ArrayList<IapPurchase>(mobill.queryActivatedPurchases(storeCode, CynoVioSdk.getUserId())),
                listener::onPurchasesResponse);
    }

    /**
     * includeExpired is forwarded as given, and the statuses reach the listener as the server
     * returns them.
     */
    public static void querySubscriptionsStatus(final boolean includeExpired, final SubscriptionsStatusListener listener) {
        background(() -> mobill.querySubscriptionsStatus(storeCode, CynoVioSdk.getUserId(), includeExpired),
                listener::onSubscriptionsStatusResponse);
    }

    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // One-shot: the launched flow's listener wins and is cleared. For example, after
        // purchase() with listener A, the next update goes to A and later ones go to
        // purchasesUpdatedListener.
        final PurchaseListener listener = purchaseListener != null ? purchaseListener : purchasesUpdatedListener;
        purchaseListener = null;
        // With no listener, the update is dropped and nothing is verified.
        if (listener == null) {
            return;
        }
        // A non-OK code, such as a user cancel, or a null list produces a single failure with the
        // normalized code.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            deliver(listener, toResult(billingResult), null);
            return;
        }
        // Each purchase is verified in its own task, so the listener can be called once per
        // purchase, in any order.
        for (final Purchase purchase : purchases) {
            background(() -> {
                // A purchase not yet in purchased state gets PURCHASE_PENDING without a server
                // call.
                if (!PurchaseHelper.isPurchased(purchase)) {
                    throw new IapException(new IapResult(IapResult.PURCHASE_PENDING, "The purchase is pending.", null));
                }
                // Sends the payment sequence stored as the account id by purchase(), the user id
                // PurchaseHelper takes from the purchase, and the store's token, JSON and
                // signature.
                return mobill.verify(purchase.getAccountIdentifiers().getObfuscatedAccountId(),
                        PurchaseHelper.getUserIdFromProfile(purchase), purchase.getPurchaseToken(),
                        purchase.getOriginalJson(), purchase.getSignature());
            }, (result, verified) -> deliver(listener, result, verified));
        }
    }

    /**
     * Logs every outcome before the listener runs, using the context from initialize. The result
     * code is always logged, plus the product and payment sequence when there is a purchase, at
     * INFO on success and ERROR otherwise.
     */
    private static void deliver(PurchaseListener listener, IapResult result, IapPurchase purchase) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("resultCode", result.getCode());
        if (purchase != null) {
            fields.put("productId", purchase.getProductId());
            fields.put("paymentSeq", purchase.getPaymentSequence());
        }
        IapLogWrapper.getInstance(context).log("purchase", result.isSuccess() ? LogLevel.INFO : LogLevel.ERROR,
                result.isSuccess() ? "Purchase succeeded." : "Purchase failed: " + result.getMessage(), fields);
        listener.onPurchaseResponse(result, purchase);
    }

    /**
     * Blocks the calling pool thread: first billing setup when needed, then one details query with
     * type applied to every product. Each wait is bounded by the store timeout.
     */
    private static List<ProductDetails> storeDetails(String type, List<MobillProductDetails> products) throws IapException {
        CompletableFuture<BillingResult> connected = new CompletableFuture<>();
        // A ready client skips setup with a synthesized OK result.
        if (billing.isReady()) {
            connected.complete(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        } else {
            // startConnection is posted to the main thread. onMain waits only for that posted
            // task, and await(connected) then waits for setup to report.
            onMain(() -> {
                billing.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        connected.complete(result);
                    }

                    // Setup that never reports leaves connected incomplete, so await(connected)
                    // times out and the call fails with ERROR.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
                return null;
            });
        }
        BillingResult connection = await(connected);
        if (connection.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            throw new IapException(toResult(connection));
        }
        List<QueryProductDetailsParams.Product> query = new ArrayList<>();
        for (MobillProductDetails product : products) {
            query.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.getId()).setProductType(type).build());
        }
        CompletableFuture<List<ProductDetails>> found = new CompletableFuture<>();
        // A non-OK answer completes the future with an IapException, which await rethrows
        // unchanged.
        billing.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(query).build(),
                (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        found.complete(details.getProductDetailsList());
                    } else {
                        found.completeExceptionally(new IapException(toResult(result)));
                    }
                });
        return await(found);
    }

    /**
     * Returns the first detail whose id matches. If none matches, it fails with ITEM_UNAVAILABLE
     * and the ErrorUtils message for that code.
     */
    private static ProductDetails only(List<ProductDetails> details, String productId) throws IapException {
        for (ProductDetails candidate : details) {
            if (candidate.getProductId().equals(productId)) {
                return candidate;
            }
        }
        int code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        throw new IapException(new IapResult(code, ErrorUtils.getMessage(code, null), null));
    }

    /**
     * Normalizes the store's code through ErrorUtils and builds the message from that code and the
     * store's debug text.
     */
    private static IapResult toResult(BillingResult result) {
        int code = ErrorUtils.normalizeCode(result.getResponseCode());
        return new IapResult(code, ErrorUtils.getMessage(code, result.getDebugMessage()), null);
    }

    /**
     * Runs the call through UiThreadHelper and waits for it. An IapException thrown there comes
     * back unchanged; any other exception comes back as an ERROR result.
     */
    private static <T> T onMain(Callable<T> call) throws IapException {
        CompletableFuture<T> future = new CompletableFuture<>();
        UiThreadHelper.runOnUiThread(() -> {
            try {
                future.complete(call.call());
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });
        return await(future);
    }

    /**
     * An IapException cause is rethrown as is, and any other cause becomes ERROR with its text. An
     * interrupt, or no answer within the timeout, gives ERROR with "No answer from the store".
     */
    private static <T> T await(CompletableFuture<T> future) throws IapException {
        try {
            return future.get(STORE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IapException) {
                throw (IapException) e.getCause();
            }
            throw new IapException(new IapResult(IapResult.ERROR, String.valueOf(e.getCause()), e.getCause()));
        } catch (InterruptedException | TimeoutException e) {
            throw new IapException(new IapResult(IapResult.ERROR, "No answer from the store: " + e, e));
        }
    }

    private interface Done<T> {
        void done(IapResult result, T value);
    }

    /** Runs the call off the main thread and hands its outcome to done on the main thread. */
    private static <T> void background(final Call<T> call, final Done<T> done) {
        // Before initialize, the callback runs at once on the caller's thread instead of being
        // posted.
        if (!isInitialized()) {
            done.done(new IapResult(IapResult.NOT_INITIALIZED, "The IAP client is not initialized.", null), null);
            return;
        }
        executor.execute(() -> {
            IapResult result;
            T value = null;
            try {
                // A normal return counts as SUCCESS even when the value is null, as in purchase().
                value = call.run();
                result = new IapResult(IapResult.SUCCESS, "Success.", null);
            } catch (IapException e) {
                result = e.getResult();
            } catch (RuntimeException e) {
                result = new IapResult(IapResult.ERROR, e.toString(), e);
            }
            // Copied into final locals so the posted lambda can capture them.
            final IapResult finalResult = result;
            final T finalValue = value;
            UiThreadHelper.runOnUiThread(() -> done.done(finalResult, finalValue));
        });
    }
}
