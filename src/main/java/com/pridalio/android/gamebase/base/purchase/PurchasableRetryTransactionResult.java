package com.pridalio.android.gamebase.base.purchase;

import com.google.gson.Gson;

import java.util.List;

/** The unfinished transactions a retry found delivered (success) or not (fail). */
public class PurchasableRetryTransactionResult {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
