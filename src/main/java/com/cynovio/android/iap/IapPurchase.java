/*
 * Read-only accessors for a purchase recorded by the server: payment and product identifiers,
 * user, store, price, access token, purchase and expiry times, and developer payload.
 */
package com.cynovio.android.iap;

/** A purchase as the IAP server verified and recorded it. */
public interface IapPurchase {
    String getPaymentSequence();

    String getPaymentId();

    String getOriginalPaymentId();

    String getProductId();

    String getProductSeq();

    String getProductType();

    String getUserId();

    String getStoreCode();

    float getPrice();

    String getPriceCurrencyCode();

    String getAccessToken();

    String getPurchaseType();

    long getPurchaseTime();

    long getExpiryTime();

    String getDeveloperPayload();
}
