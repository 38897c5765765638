package com.cynovio.android.iap;

/** The stores the IAP client can sell through. */
public class IapStoreCode {
    public static final String GOOGLE_PLAY_STORE = "GG";
}
