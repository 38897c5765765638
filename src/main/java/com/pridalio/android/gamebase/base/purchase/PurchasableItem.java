package com.pridalio.android.gamebase.base.purchase;

/** An item registered at the IAP console; the engine reads these fields as JSON. */
public final class PurchasableItem {
    public long itemSeq;
    public String marketItemId;
    public String gamebaseProductId;
    public String itemName;
    public String productType;
    public float price;
    public String currency;
    public String localizedPrice;
    public String localizedTitle;
    public String localizedDescription;
    public boolean isActive;
}
