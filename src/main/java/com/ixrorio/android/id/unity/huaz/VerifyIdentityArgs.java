/*
 * Adds a verification token to CallbackHolder so that both can reach the verification activity in
 * one Bundle. toBundle writes the token beside what the base class writes, and the Bundle
 * constructor reads it back.
 */
package com.ixrorio.android.id.unity.huaz;

import android.os.Bundle;

import com.ixrorio.android.id.unity.UnityCallback;

public class VerifyIdentityArgs extends com.ixrorio.android.id.unity.CallbackHolder {
    private static final String VERIFICATION_TOKEN_KEY = "verificationToken";

    private final String verificationToken;

    public VerifyIdentityArgs(String verificationToken, UnityCallback callback) {
        super(callback);
        this.verificationToken = verificationToken;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString(VERIFICATION_TOKEN_KEY, verificationToken);
        return bundle;
    }

    public String getVerificationToken() {
        return verificationToken;
    }

    public VerifyIdentityArgs(Bundle bundle) {
        super(bundle);
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle is null.");
        }
        // A bundle without the key yields a null token rather than an error.
        this.verificationToken = bundle.getString(VERIFICATION_TOKEN_KEY);
    }
}
