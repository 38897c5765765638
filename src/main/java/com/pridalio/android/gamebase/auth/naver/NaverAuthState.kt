/*
 * Labels the operation, login, logout or withdraw, in AuthNaver's failure and cancel logs.
 */
package com.pridalio.android.gamebase.auth.naver

internal enum class NaverAuthState {
    LOGIN,
    LOGOUT,
    WITHDRAW
}
