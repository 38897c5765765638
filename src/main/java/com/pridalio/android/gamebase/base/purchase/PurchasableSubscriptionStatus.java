/*
 * Plain record of a subscription's state with public fields: every field of PurchasableReceipt
 * plus statusDescription, but no JSON method of its own.
 */
package com.pridalio.android.gamebase.base.purchase;

/** A subscription's state at the IAP server. */
public final class PurchasableSubscriptionStatus {
    public long itemSeq;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;
    public String marketItemId;
    /**
     * The field order differs from PurchasableReceipt; reads by field name are unaffected.
     */
    public String gamebaseProductId;
    public String productType;
    public String userId;
    public String paymentId;
    public String originalPaymentId;
    public String payload;
    public long purchaseTime;
    public long expiryTime;
    public String storeCode;
    public String purchaseType;
    /** ACTIVE, EXPIRED, ... as the server says. */
    public String statusDescription;
}
