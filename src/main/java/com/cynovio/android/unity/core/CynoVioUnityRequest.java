/*
 * Parses a Unity request JSON into its uri, transaction id and optional payload, for the
 * dispatcher and the actions.
 */
package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/** A request from Unity: {"uri": ..., "transactionId": ..., "payload": {...}}. */
public class CynoVioUnityRequest {
    private final String uri;
    private final String transactionId;
    private final JSONObject payload;

    private CynoVioUnityRequest(JSONObject json) throws JSONException {
        // uri is required: getString throws JSONException when it is missing, and parse passes
        // that on to the caller.
        uri = json.getString("uri");
        // A missing transactionId becomes an empty string; a missing or non-object payload becomes
        // null, which the actions that read it check first.
        transactionId = json.optString("transactionId");
        payload = json.optJSONObject("payload");
    }

    static CynoVioUnityRequest parse(String json) throws JSONException {
        return new CynoVioUnityRequest(new JSONObject(json));
    }

    public String getUri() {
        return uri;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
