/*
 * Contract each IdP adapter implements: initialize with its configuration, then login, logout and
 * withdraw report asynchronously through their own listener instead of returning a result. A login
 * success carries the IdP credential and profile, a cancel carries the result Intent, and a
 * failure carries a GamebaseException. getInitializeError tells afterwards whether initialize
 * failed.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.cache.AuthCredential;
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration;
import com.pridalio.android.gamebase.auth.cache.AuthProviderOptions;
import com.pridalio.android.gamebase.base.GamebaseException;

/** An IdP adapter: signs the user in with the IdP and hands the credential to Gamebase. */
public interface AuthProvider {
    interface LoginListener {
        void onSuccess(AuthCredential credential, AuthProviderProfile profile);

        void onCancel(Intent data);

        void onFail(GamebaseException error);
    }

    interface LogoutListener {
        void onSuccess();

        void onFail(GamebaseException error);
    }

    interface WithdrawListener {
        void onSuccess();

        void onFail(GamebaseException error);
    }

    String getProviderName();

    String getAdapterVersion();

    /** Null when initialize succeeded. */
    GamebaseException getInitializeError();

    void initialize(Activity activity, AuthProviderConfiguration configuration);

    void login(Activity activity, AuthProviderConfiguration configuration, LoginListener listener);

    void logout(Activity activity, LogoutListener listener);

    void withdraw(Activity activity, WithdrawListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getUserId();

    String getAccessToken();

    AuthProviderProfile getProfile();

    /**
     * Derived from the token: logged out exactly when getAccessToken returns null, so an adapter
     * need only clear its token.
     */
    default boolean isLoggedOut() {
        return getAccessToken() == null;
    }

    default boolean isAvailable() {
        return true;
    }

    /**
     * Null by default, so an adapter without extra options need not override this.
     */
    default AuthProviderOptions getOptions() {
        return null;
    }
}
