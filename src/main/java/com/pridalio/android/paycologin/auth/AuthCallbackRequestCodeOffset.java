package com.pridalio.android.paycologin.auth;

/** Request codes of the SDK's activities and of the pay app; they fit in 16 bits. */
public enum AuthCallbackRequestCodeOffset {
    LOGIN(0x7A01, 9001), ONETIME(0x7A02, 9002), AGREEMENT(0x7A03, 9003);

    private final int requestCode;
    private final int oldRequestCode;

    AuthCallbackRequestCodeOffset(int requestCode, int oldRequestCode) {
        this.requestCode = requestCode;
        this.oldRequestCode = oldRequestCode;
    }

    public int toRequestCode() {
        return requestCode;
    }

    public int getOldRequestCode() {
        return oldRequestCode;
    }
}
