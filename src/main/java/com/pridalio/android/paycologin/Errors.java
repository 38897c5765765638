/*
 * Fixed table of login error codes, each pairing a number with a short English message, which
 * PaycoLoginError copies when built from a constant. The numbers are not consecutive: 113 to 115,
 * 121 and 130 to 133 have no constant, so a code cannot be computed from a constant's position.
 */
package com.pridalio.android.paycologin;

/** Login SDK error codes; the number is the one shown to the user as "[3E<code>]". */
public enum Errors {
    E101(101, "third-party check returned no data"),
    E102(102, "third-party check answered neither Y nor N"),
    E103(103, "third-party check response could not be read"),
    E104(104, "third-party check request failed"),
    E105(105, "app login returned no id"),
    E106(106, "app login returned another client id"),
    E107(107, "app login returned another package name"),
    E108(108, "app login returned another app name"),
    E109(109, "token exchange returned no data"),
    E110(110, "token exchange was refused"),
    E111(111, "token exchange response could not be read"),
    E112(112, "token exchange request failed"),
    E116(116, "token exchange after agreement was refused"),
    E117(117, "token exchange after agreement could not be read"),
    E118(118, "token exchange after agreement failed"),
    E119(119, "login failed without result data"),
    E120(120, "app login failed without result data"),
    E122(122, "token request returned no data"),
    E123(123, "token response state does not match"),
    E124(124, "token response has no access token"),
    E125(125, "token response could not be read"),
    E126(126, "token request failed"),
    E127(127, "login page returned an error"),
    E128(128, "login page state does not match"),
    E129(129, "login page returned no code"),
    E134(134, "login failed without error details"),
    E135(135, "app login failed without error code"),
    E136(136, "app login succeeded without result data"),
    E137(137, "agreement succeeded without result data"),
    E138(138, "agreement succeeded without token info");

    /**
     * Set once in the constructor and final, so each constant's number and text never change.
     */
    private final int errorCode;
    private final String errorMessage;

    Errors(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the bare number, e.g. 110 for E110, without any prefix.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the description given in the constant list, such as "token exchange was refused" for
     * E110.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
