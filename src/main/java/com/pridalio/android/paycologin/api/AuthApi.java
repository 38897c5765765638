/*
 * Wraps the OAuth token call that trades a one-time authorization code for the member's tokens.
 */
package com.pridalio.android.paycologin.api;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;

import org.json.JSONObject;

public class AuthApi {
    /** Trades the login page's code for the member's tokens; the answer echoes the state. */
    public static void getUserTokenInfos(String onetimeCode, String state,
                                         HttpExecutor.OnResponseListener<JSONObject> responseListener) {
        // Everything travels as query parameters of a GET to oauth2.0/token, including client_id
        // and client_secret from PaycoLoginConfig; the grant type is fixed to authorization_code.
        DefaultHttpRequest request = new DefaultHttpRequest.Builder("GET")
                .path(UrlManager.buildPath("oauth2.0", "token"))
                .addQueryParameter("grant_type", "authorization_code")
                .addQueryParameter("client_id", PaycoLoginConfig.getClientId())
                .addQueryParameter("client_secret", PaycoLoginConfig.getClientSecret())
                .addQueryParameter("code", onetimeCode)
                .addQueryParameter("state", state)
                .build();
        // Sent against the login server's base URL with no parser; JsonHttpResponseFactory gives
        // the listener the whole body as a JSONObject, on the main thread.
        new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl())
                .executeAsync(request, null, new JsonHttpResponseFactory(), responseListener);
    }
}
