/*
 * Carries the outcome of one action, either a UnityData payload or a UnityException, and turns it
 * into JSON under a "data" or "exception" key. Success is judged only by the exception being
 * absent.
 */
package com.ixrorio.android.id.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResult {
    private static final String DATA_KEY = "data";
    private static final String EXCEPTION_KEY = "exception";
    private UnityData data;
    private UnityException exception;

    public ActionResult(UnityData data) {
        this.data = data;
    }

    public ActionResult(UnityException exception) {
        this.exception = exception;
    }

    public UnityData getData() {
        return data;
    }

    public UnityException getException() {
        return exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A result built with null data still counts as success but serializes to an empty object,
        // {}, with neither key.
        if (isSuccess() && data != null) {
            json.put(DATA_KEY, data.toJson());
        } else if (exception != null) {
            json.put(EXCEPTION_KEY, exception.toJson());
        }
        return json;
    }
}
