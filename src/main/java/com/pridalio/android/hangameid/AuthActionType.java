package com.pridalio.android.hangameid;

/**
 * Identity login flow types
 *
 */
public enum AuthActionType {
    /**
     * Reordering these constants changes the ordinal() of every later value; append new flows at
     * the end.
     */
    WEBVIEW_LOGIN,
    SNS_REDIRECT_URI,
    WEBVIEW_VERIFICATION,
    CUSTOM_TAB_LOGIN,
    WITHDRAW,
}
