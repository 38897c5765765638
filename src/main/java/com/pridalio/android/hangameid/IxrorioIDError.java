/*
 * Defines the SDK's integer error codes and turns a code into an IxrorioIDException with a fixed
 * English message. Both newError overloads delegate to newErrorWithAppendMessage. That method
 * picks the message with a switch, optionally appends caller text in parentheses, and wraps the
 * domain, code, message and cause. IxrorioID.isSuccess treats a null error or the code SUCCESS as
 * success. IxrorioID.loginWithThirdParty builds AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE through the
 * two-argument newError.
 */
package com.pridalio.android.hangameid;

import android.text.TextUtils;

/**
 * Class that manages various error values generated in IXRORIO ID SDK
 */
public class IxrorioIDError {
    // Common
    public static final int NETWORK_CONNECTION_FAILED = 201;
    public static final int NETWORK_HTTP_ERROR = 202;						// ex) 404, 500 etc.
    public static final int NETWORK_MALFORMED_URL = 203;
    // Success
    public static final int SUCCESS = -1;
    // Authentication
    public static final int NOT_LOGGED_IN = 101;
    /**
     * The codes are plain ints with no shared range. SUCCESS is -1 and USER_CANCELED is 0, so a
     * code of zero means a cancellation, not success.
     */
    public static final int USER_CANCELED = 0;
    // AuthManager
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 9000;
    public static final int AUTH_NULL_OR_EMPTY_PARAMETER = 9001;
    public static final int AUTH_GET_CODE_FAILED = 302;
    public static final int AUTH_INVALID_STATE_CODE = 310;
    public static final int AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE = 309;
    // Auth Token
    public static final int FAILED_REQUEST_URLS = 102;
    // WebView
    public static final int WEBVIEW_ERROR = 401;
    // Identity Verification
    public static final int VERIFICATION_INVALID_RESPONSE = 501;
    /**
     * UNKNOWN_ERROR has no case in the switch. It and FAILED_REQUEST_URLS both get the default
     * "Unknown error" text, as does any integer not listed.
     */
    public static final int UNKNOWN_ERROR = 9999;

    public static IxrorioIDException newError(final String domain, final int code) {
        // Passes null for both the appended text and the cause, so the message is only the text
        // chosen by the switch.
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    public static IxrorioIDException newError(final String domain, final int code, final String appendMessage, final Throwable ex) {
        return newErrorWithAppendMessage(domain, code, appendMessage, ex);
    }

    public static IxrorioIDException newErrorWithAppendMessage(final String domain, final int code, final String appendMessage, final Throwable ex) {
        String message;
        switch(code) {
            case NETWORK_CONNECTION_FAILED:
                message = "Network connection failed";
                break;
            case NETWORK_HTTP_ERROR:
                message = "Network HTTP error";
                break;
            case NETWORK_MALFORMED_URL:
                message = "Network error by malformed URL";
                break;
            case SUCCESS:
                message = "Succeeded.";
                break;

            case NOT_LOGGED_IN:
                message = "Not logged in";
                break;
            case USER_CANCELED:
                message = "User canceled";
                break;
            
            case AUTH_ALREADY_IN_PROGRESS_ERROR:
                message = "Previous auth process not completed";
                break;
            case AUTH_NULL_OR_EMPTY_PARAMETER:
                message = "parameter is null or empty";
                break;
            case AUTH_GET_CODE_FAILED:
                message = "Failed to get auth code from Ixrorio server";
                break;
            case AUTH_INVALID_STATE_CODE:
                message = "Invalid state code from Ixrorio server";
                break;
            case AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE:
                message = "Not supported sns code";
                break;

            case WEBVIEW_ERROR:
                message = "WebView error";
                break;

            case VERIFICATION_INVALID_RESPONSE:
                message = "The response from the identity verification API is invalid";
                break;
            
            default:
                message = "Unknown error";
        }

        // TextUtils.isEmpty is true for both null and "", so either leaves the message unchanged.
        // For example, code 202 with appendMessage "404" gives "Network HTTP error (404)".
        if (!TextUtils.isEmpty(appendMessage)) {
            StringBuilder builder = new StringBuilder(message);
            builder.append(" (").append(appendMessage).append(")");
            message = builder.toString();
        }

        // The cause may be null. The code is stored as given, even when it fell through to the
        // default message.
        return new IxrorioIDException(domain, code, message, ex);
    }
}
