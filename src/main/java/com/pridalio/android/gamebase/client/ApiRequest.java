/*
 * Builds one gateway call as JSON. The constructor fills the header with product, API id, server
 * API version, app id, user UUID and a transaction id from UuidUtil. Parameters and path
 * parameters are added afterwards, and toJsonString assembles {header, parameter, pathParameter}.
 * The transaction id is what the connection uses to match the reply to this request.
 */
package com.pridalio.android.gamebase.client;

import com.pridalio.android.gamebase.util.UuidUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One gateway API call: a header naming product and API, and its parameters. */
public class ApiRequest {
    private final JSONObject header = new JSONObject();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final JSONObject pathParameters = new JSONObject();
    private final String name;
    private final String transactionId = UuidUtil.randomUuid();

    public ApiRequest(String product, String apiId, String serverApiVersion, String appId,
                      String userUuid, int timeoutSec) {
        // For example, product analytics and apiId traceLevelUp give the name
        // analytics.traceLevelUp.
        name = product + "." + apiId;
        try {
            header.put("productId", product).put("apiId", apiId).put("serverApiVersion", serverApiVersion)
                    .put("appId", appId).put("uuid", userUuid).put("transactionId", transactionId);
        } catch (JSONException ignored) {
        }
    }

    public void putParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void putPathParameter(String key, String value) {
        try {
            pathParameters.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public String getName() {
        return name;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String toJsonString() {
        try {
            // An empty pathParameters is put as null, and JSONObject.put with a null value removes
            // the key, so pathParameter is then left out of the JSON entirely.
            return new JSONObject().put("header", header).put("parameter", new JSONObject(parameters))
                    .put("pathParameter", pathParameters.length() == 0 ? null : pathParameters).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
