/*
 * Keeps the application context and the member's stored login in a private SharedPreferences file.
 * setLoginData writes the token, its expiry and the display id together. The getters fall back to
 * an empty string or zero when nothing is stored. init must run before any preference access,
 * because prefs() reads through the stored context. doLogoutByApi clears the stored login locally
 * without waiting for the server.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.paycologin.OnLogoutListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;
import com.pridalio.android.paycologin.util.StringUtils;

import org.json.JSONObject;

/** The app context and the stored login (access token, expiry, display id, extra info). */
public class PaycoLoginInstance {
    private static final PaycoLoginInstance INSTANCE = new PaycoLoginInstance();
    /**
     * Every login key lives in this one file, so clear() in deleteLoginPreference removes them
     * all, extra info included.
     */
    private static final String PREFS = "com.pridalio.android.paycologin.login";

    /**
     * Null until init; prefs() would then throw NullPointerException, while isLogin checks for
     * null and answers false.
     */
    private Context appContext;

    public static PaycoLoginInstance getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLoginData(String accessToken, long expiresIn, String displayId) {
        prefs().edit().putString("accessToken", accessToken).putLong("expiresIn", expiresIn)
                .putString("displayId", displayId).apply();
    }

    public void setExtraInfo(String extraInfo) {
        prefs().edit().putString("extraInfo", extraInfo).apply();
    }

    public String getAccessToken() {
        return prefs().getString("accessToken", "");
    }

    public long getExpiresIn() {
        return prefs().getLong("expiresIn", 0);
    }

    public String getExtraInfo() {
        return prefs().getString("extraInfo", "");
    }

    public boolean isLogin() {
        // Only the token's presence decides this: a blank or whitespace-only token counts as
        // logged out, and expiresIn plays no part.
        return appContext != null && StringUtils.isNotBlank(getAccessToken());
    }

    public void deleteLoginPreference() {
        prefs().edit().clear().apply();
    }

    /** Revokes the token on the server, then forgets the stored login whatever the server answers. */
    public void doLogoutByApi(final OnLogoutListener listener) {
        // The token is read into the header before the preferences are cleared; reversing the two
        // steps would send an empty access_token.
        DefaultHttpRequest request = new DefaultHttpRequest.Builder("POST")
                .path(UrlManager.buildPath("payco", "member", "logout.json"))
                .addHeader("client_id", PaycoLoginConfig.getClientId())
                .addHeader("access_token", getAccessToken())
                .build();
        deleteLoginPreference();
        new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl()).executeAsync(request, null,
                new JsonHttpResponseFactory(), new HttpExecutor.OnResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(ApiResult<JSONObject> result) {
                        listener.onLogout();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the member is still logged out locally, because the
                        // preferences were already cleared; the error carries only the exception
                        // message.
                        listener.onFail(new PaycoLoginError(e.getMessage()));
                    }
                });
    }
}
