/*
 * Sends each request through call. It tries the primary URL and retries once on the secondary
 * after an IOException, then checks the body and the failure flag and maps errors to IapException
 * kinds. Calls that return one object unwrap the "result" object. List calls unwrap the "result"
 * array and wrap each item in a Mobill type. send adds the app key to every URL. The zone and app
 * key are fixed at construction, and no other state is kept.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the Mobill IAP server (products, reservations, verification, purchases, subscriptions) and
 * builds the Mobill objects from its answers. Blocking: call it off the main thread.
 */
public class MobillClient {
    /**
     * Used as both the connect and the read timeout of every attempt, the fallback attempt
     * included.
     */
    private static final int TIMEOUT_MILLIS = 10_000;

    private final ServiceZone serviceZone;
    private final String appKey;

    public MobillClient(ServiceZone serviceZone, String appKey) {
        this.serviceZone = serviceZone;
        this.appKey = appKey;
    }

    /** The app's products; fails when the app is not in use. */
    public List<MobillProductDetails> queryProducts() throws IapException {
        // Activation is checked before the list is parsed, so an inactive app fails with ERROR
        // even when its product list is malformed.
        QueryProductDetailsResult result = new QueryProductDetailsResult(result(call("GET", "/products", null)));
        if (!result.isActivated()) {
            throw IapExceptions.newError("The app(" + result.getAppId() + ") is not activated.");
        }
        try {
            // The list is parsed here, so bad product JSON surfaces as JSON_PARSING_ERROR only
            // after the activation check.
            return result.getProductDetailsList();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    public MobillReservation reserve(String productId, String storeCode, String userId, String developerPayload)
            throws IapException {
        // Arguments alternate key and value. The store code goes out as marketId and the user id
        // as userKey.
        JSONObject body = body("productId", productId, "marketId", storeCode, "userKey", userId,
                "developerPayload", developerPayload);
        return new MobillReservation(result(call("POST", "/reservations", body)));
    }

    public MobillPurchase verify(String paymentSeq, String userId, String purchaseToken, String originalJson,
                                 String signature) throws IapException {
        JSONObject body = body("paymentSeq", paymentSeq, "userId", userId, "purchaseToken", purchaseToken,
                "originalJson", originalJson, "signature", signature);
        return new MobillPurchase(result(call("POST", "/purchases/verify", body)));
    }

    /** Consumable purchases not consumed yet. */
    public List<MobillPurchase> queryConsumablePurchases(String storeCode, String userId) throws IapException {
        List<MobillPurchase> purchases = new ArrayList<>();
        // Store code and user id are URL-encoded. An empty result array gives an empty list, not
        // an error.
        for (JSONObject object : list(call("GET", userPath(userId) + "/purchases/consumable?marketId=" + encode(storeCode), null))) {
            purchases.add(new MobillPurchase(object));
        }
        return purchases;
    }

    /** Non-consumable products and subscriptions in force. */
    public List<MobillPurchase> queryActivatedPurchases(String storeCode, String userId) throws IapException {
        List<MobillPurchase> purchases = new ArrayList<>();
        for (JSONObject object : list(call("GET", userPath(userId) + "/purchases/active?marketId=" + encode(storeCode), null))) {
            purchases.add(new MobillPurchase(object));
        }
        return purchases;
    }

    public List<MobillSubscriptionStatus> querySubscriptionsStatus(String storeCode, String userId,
                                                                   boolean includeExpired) throws IapException {
        List<MobillSubscriptionStatus> statuses = new ArrayList<>();
        // includeExpired is appended as the literal text true or false.
        String path = userPath(userId) + "/subscriptions?marketId=" + encode(storeCode) + "&includeExpired=" + includeExpired;
        for (JSONObject object : list(call("GET", path, null))) {
            statuses.add(new MobillSubscriptionStatus(object));
        }
        return statuses;
    }

    private String userPath(String userId) {
        // Encoding keeps characters such as a slash or a space from changing the path: "a b"
        // becomes "a+b".
        return "/users/" + encode(userId);
    }

    /** The primary server first; the secondary one when the primary can't be reached. */
    private MobillResponse call(String method, String path, JSONObject body) throws IapException {
        try {
            DefaultHttpResponse response;
            try {
                response = send(method, MobillUrls.getUrl(serviceZone, false) + path, body);
            } catch (IOException e) {
                // Only an IOException from the primary leads here, a malformed primary URL
                // included, since MalformedURLException is one. A failure here skips the inner
                // catch and reaches the outer one, so two failed servers give a single
                // NETWORK_ERROR.
                response = send(method, MobillUrls.getUrl(serviceZone, true) + path, body);
            }
            // A missing body becomes SERVER_ERROR with the HTTP status, e.g. "Server error(503):
            // No response body."
            if (response.getBody() == null) {
                throw IapExceptions.newServerError(response.getCode(), "No response body.");
            }
            MobillResponse mobillResponse = new MobillResponse(response.getBody());
            if (mobillResponse.isFailure()) {
                // A trace error, when present, takes precedence over the header code and message
                // in the SERVER_ERROR text.
                throw mobillResponse.hasTraceError()
                        ? IapExceptions.newServerError(mobillResponse.getTraceErrorCode(), mobillResponse.getTraceErrorMessage())
                        : IapExceptions.newServerError(mobillResponse.getCode(), mobillResponse.getMessage());
            }
            return mobillResponse;
        } catch (IOException e) {
            throw IapExceptions.newNetworkError(e);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    private DefaultHttpResponse send(String method, String url, JSONObject body) throws IOException {
        // The app key is joined with "&" when the path already has a query and with "?" otherwise.
        // For example "/purchases/active?marketId=GG" gets "&appKey=...". A null body is passed on
        // as null.
        DefaultHttpRequest request = DefaultHttpRequest.newBuilder()
                .setUrl(new URL(url + (url.contains("?") ? "&" : "?") + "appKey=" + encode(appKey)))
                .setMethod(method)
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setReadTimeout(TIMEOUT_MILLIS)
                .setBody(body == null ? null : body.toString())
                .build();
        return HttpClient.execute(request, DefaultHttpResponse.class);
    }

    private static JSONObject result(MobillResponse response) throws IapException {
        try {
            // The top-level "result" must be an object. If it is missing or of another type, the
            // call fails with JSON_PARSING_ERROR.
            return response.getJSONObject().getJSONObject("result");
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    private static List<JSONObject> list(MobillResponse response) throws IapException {
        List<JSONObject> objects = new ArrayList<>();
        try {
            JSONArray array = response.getJSONObject().getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object fails the whole list; no partial list is
                // returned.
                objects.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        return objects;
    }

    /**
     * Takes key, value pairs in order. With org.json, a null value leaves its key out of the body.
     */
    private static JSONObject body(String... keysAndValues) throws IapException {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        return body;
    }

    private static String encode(String value) {
        try {
            // String.valueOf makes a null encode as the text null. Java always supports UTF-8, so
            // the checked exception is rethrown unchecked.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
