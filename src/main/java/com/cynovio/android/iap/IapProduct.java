package com.cynovio.android.iap;

/** A product registered at the IAP server. */
public interface IapProduct {
    String getId();

    String getSequence();

    String getTitle();

    String getType();

    boolean isActivated();
}
