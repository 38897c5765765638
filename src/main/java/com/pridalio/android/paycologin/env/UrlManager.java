/*
 * Builds server addresses: buildPath joins segments with slashes, the gateway base is read from
 * PaycoLoginConfig on each call, and getAuthLoginUrl assembles the OAuth authorize link.
 */
package com.pridalio.android.paycologin.env;

import android.net.Uri;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/** Addresses of the login server; its base URL is the app's setting (see PaycoLoginConfig). */
public class UrlManager {
    public static String buildPath(String... parts) {
        // For ("oauth2.0", "token") it returns "oauth2.0/token"; the segments are not escaped.
        return String.join("/", parts);
    }

    public static String getApiGatewayBaseUrl() {
        return PaycoLoginConfig.getServerUrl();
    }

    public static Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String redirectUri,
                                      String mobileYn, String lang, String state) {
        return Uri.parse(getApiGatewayBaseUrl()).buildUpon()
                .appendEncodedPath(buildPath("oauth2.0", "authorize"))
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("mobileYn", mobileYn)
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("state", state)
                .build();
    }
}
