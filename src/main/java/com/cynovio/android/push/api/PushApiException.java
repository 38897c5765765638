package com.cynovio.android.push.api;

/** An error answered by the push server (its result code), or a failed request. */
public class PushApiException extends Exception {
    private final int code;

    public PushApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
