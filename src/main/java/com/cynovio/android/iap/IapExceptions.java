/*
 * Factory methods that wrap an IapResult with a fixed code in an IapException. Each kind gets its
 * own message prefix, and only the JSON and network errors keep a cause.
 */
package com.cynovio.android.iap;

public class IapExceptions {
    public static IapException newError(String message) {
        return new IapException(new IapResult(IapResult.ERROR, message, null));
    }

    public static IapException newDeveloperError(String message) {
        return new IapException(new IapResult(IapResult.DEVELOPER_ERROR, message, null));
    }

    public static IapException newJsonParsingError(Exception cause) {
        // Reads cause.getMessage(), so the cause must not be null.
        return new IapException(new IapResult(IapResult.JSON_PARSING_ERROR, "Failed to parse JSON: " + cause.getMessage(), cause));
    }

    public static IapException newNetworkError(Exception cause) {
        // Joining the exception itself uses its toString, so the text includes the exception's
        // class name.
        return new IapException(new IapResult(IapResult.NETWORK_ERROR, "Network error: " + cause, cause));
    }

    public static IapException newServerError(int code, String message) {
        return new IapException(new IapResult(IapResult.SERVER_ERROR, "Server error(" + code + "): " + message, null));
    }
}
