/*
 * Receives the outcome of a login: a result, a cancel, or an error.
 */
package com.pridalio.android.paycologin;

public interface OnLoginListener {
    void onLogin(PaycoLoginExtraResult paycoLoginExtraResult);

    void onCancel();

    void onFail(PaycoLoginError paycoLoginError);
}
