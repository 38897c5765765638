/*
 * Receives either a completed logout or a PaycoLoginError for its failure.
 */
package com.pridalio.android.paycologin;

public interface OnLogoutListener {
    void onLogout();

    void onFail(PaycoLoginError paycoLoginError);
}
