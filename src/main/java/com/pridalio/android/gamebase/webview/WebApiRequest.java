/*
 * Builds a request for the web features on top of ApiRequest, taking the server API version, app
 * ID and guest UUID from system info, and sends it over the shared web socket. Parameters are
 * added by chaining put, and send then delivers one result to the callback.
 */
package com.pridalio.android.gamebase.webview;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.client.ApiRequest;

/**
 * A gateway request of the web features (terms, contact, game notice): the answer's body, or the
 * error, comes back on the main thread.
 */
public class WebApiRequest extends ApiRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String apiId;

    public WebApiRequest(String product, String apiId) {
        super(product, apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), GamebaseSystemInfo.getInstance().getGuestUUID(), 10);
        // apiId is kept so that a failed response can be turned into an error naming this API.
        this.apiId = apiId;
    }

    /** A null value is left out. */
    public WebApiRequest put(String key, Object value) {
        if (value != null) {
            putParameter(key, value);
        }
        return this;
    }

    public void send(String domain, GamebaseDataCallback<String> callback) {
        // Every outcome is posted through the shared main-thread handler; a transport exception
        // takes precedence over the response, and an unsuccessful response is converted using the
        // caller's domain and this apiId.
        GamebaseWebSocket.getInstance().request(this, (transport, response, exception) -> MAIN.post(() -> {
            if (exception != null) {
                callback.onCallback(null, exception);
            } else if (!response.isSuccess()) {
                callback.onCallback(null, response.toGamebaseException(domain, apiId));
            } else {
                callback.onCallback(response.getBody(), null);
            }
        }));
    }
}
