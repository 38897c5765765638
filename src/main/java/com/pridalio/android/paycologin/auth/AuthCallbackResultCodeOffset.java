package com.pridalio.android.paycologin.auth;

/** Result codes of the SDK's activities and of the pay app; none equals RESULT_OK or RESULT_CANCELED. */
public enum AuthCallbackResultCodeOffset {
    LOGIN_FAIL(0x7A11, 101), ONETIME_SUCCESS(0x7A12, 102), ENV_MATCH_FAIL(0x7A13, 103), AGREEMENT_SUCCESS(0x7A14, 104);

    private final int resultCode;
    private final int oldResultCode;

    AuthCallbackResultCodeOffset(int resultCode, int oldResultCode) {
        this.resultCode = resultCode;
        this.oldResultCode = oldResultCode;
    }

    public int toResultCode() {
        return resultCode;
    }

    public int getOldResultCode() {
        return oldResultCode;
    }
}
