package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The id and password that move this account to another device. */
public class TransferAccountInfo extends ValueObject {
    private String accountId;
    private String accountPassword;
    private long expirationDate;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
