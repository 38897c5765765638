package com.pridalio.android.gamebase.util;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A throwable and its causes as the JSON of an error: domain (the class), message, and the cause
 * under "error".
 */
public class ThrowableJsonConverter {
    public static JSONObject toJson(Throwable throwable) throws JSONException {
        if (throwable instanceof GamebaseException) {
            return ((GamebaseException) throwable).toJson();
        }
        JSONObject json = new JSONObject();
        json.put("domain", throwable.getClass().getName());
        json.put("message", throwable.getMessage());
        Throwable cause = throwable.getCause();
        if (cause != null && cause != throwable) {
            json.put("error", toJson(cause));
        }
        return json;
    }
}
