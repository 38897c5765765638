/*
 * Immutable code, message and optional cause describing an IAP outcome. Success depends only on
 * the code equalling SUCCESS, so message and cause play no part in it. IapExceptions builds
 * instances with the error constants, and IapException exposes one as its payload. The constructor
 * accepts any int, not only the listed constants.
 */
package com.cynovio.android.iap;

/** Outcome of an IAP call: 0 is success, billing response codes pass through, the rest are the client's own. */
public class IapResult {
    public static final int SUCCESS = 0;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int NETWORK_ERROR = 12;
    public static final int JSON_PARSING_ERROR = 101;
    public static final int SERVER_ERROR = 102;
    public static final int PURCHASE_PENDING = 103;
    public static final int NOT_INITIALIZED = 104;

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // The cause is left out of the text.
        return "IapResult(" + code + ", " + message + ")";
    }
}
