/*
 * Parses the body JSON in the constructor. It throws JSONException when the header, isSuccessful
 * or resultCode is missing. Only a successful response has its result parsed into a LaunchingInfo;
 * otherwise getConfiguration returns null.
 */
package com.cynovio.android.launching;

import org.json.JSONException;
import org.json.JSONObject;

/** {"header":{"isSuccessful","resultCode","resultMessage"},"result":{configuration}} */
class LaunchingResponseBody {
    private final boolean success;
    private final int code;
    private final String message;
    private final LaunchingInfo configuration;

    LaunchingResponseBody(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject header = json.getJSONObject("header");
        success = header.getBoolean("isSuccessful");
        code = header.getInt("resultCode");
        // optString means a missing resultMessage does not fail the parse.
        message = header.optString("resultMessage");
        configuration = success ? new LaunchingInfo(json.getJSONObject("result")) : null;
    }

    boolean isSuccess() {
        return success;
    }

    LaunchingInfo getConfiguration() {
        return configuration;
    }

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }
}
