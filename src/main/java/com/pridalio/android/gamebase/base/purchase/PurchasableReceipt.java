/*
 * Plain receipt record whose public fields Gson prints by name in toJsonString, so renaming a
 * field changes its JSON key.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.google.gson.Gson;

/** A purchase as the IAP server recorded it. */
public final class PurchasableReceipt {
    public long itemSeq;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;
    public String marketItemId;
    public String productType;
    public String userId;
    public String paymentId;
    public String originalPaymentId;
    public String payload;
    public long purchaseTime;
    public long expiryTime;
    public String gamebaseProductId;
    public String storeCode;
    public String purchaseType;

    /**
     * A new Gson per call; unset string fields are left out, since Gson skips null fields by
     * default.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
