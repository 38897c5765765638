/*
 * Pairs a withdraw token with the CallbackHolder data so that both travel in one Bundle to the
 * withdraw activity. toBundle and the Bundle constructor use the same withdrawToken key for the
 * token.
 */
package com.ixrorio.android.id.unity.huaz;

import android.os.Bundle;

import com.ixrorio.android.id.unity.UnityCallback;

public class WithdrawArgs extends com.ixrorio.android.id.unity.CallbackHolder {
    private static final String WITHDRAW_TOKEN_KEY = "withdrawToken";

    private final String withdrawToken;

    public WithdrawArgs(String withdrawToken, UnityCallback callback) {
        super(callback);
        this.withdrawToken = withdrawToken;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString(WITHDRAW_TOKEN_KEY, withdrawToken);
        return bundle;
    }

    public String getWithdrawToken() {
        return withdrawToken;
    }

    public WithdrawArgs(Bundle bundle) {
        super(bundle);
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle is null.");
        }
        // A missing key gives a null token.
        this.withdrawToken = bundle.getString(WITHDRAW_TOKEN_KEY);
    }
}
