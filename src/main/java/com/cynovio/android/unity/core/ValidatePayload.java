package com.cynovio.android.unity.core;

import org.json.JSONObject;

public class ValidatePayload {
    /** True when the payload has a non-null value for each key. */
    public static boolean hasParameters(JSONObject payload, String... keys) {
        for (String key : keys) {
            if (payload.isNull(key)) {
                return false;
            }
        }
        return true;
    }
}
