/*
 * Selects which web flow PaycoLoginAuthWebViewActivity runs: member login or service agreement.
 */
package com.pridalio.android.paycologin.auth;

public enum AuthActionType {
    LOGIN, SERVICE_AGREEMENT
}
