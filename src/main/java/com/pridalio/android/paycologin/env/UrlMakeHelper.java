/*
 * Builds the address of the terms-agreement page from a pending login's token info and the SDK
 * settings.
 */
package com.pridalio.android.paycologin.env;

import android.net.Uri;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;

public class UrlMakeHelper {
    /** The terms page for a login that still needs the member's agreement; null without token info. */
    public static String getTermsUrl(ProvisionTokenInfo info, String lang) {
        if (info == null) {
            return null;
        }
        return Uri.parse(UrlManager.getApiGatewayBaseUrl()).buildUpon()
                .appendEncodedPath(UrlManager.buildPath("oauth2.0", "terms"))
                .appendQueryParameter("client_id", PaycoLoginConfig.getClientId())
                .appendQueryParameter("id", info.getId())
                .appendQueryParameter(info.is3rdParty() ? "provisionToken" : "termsToken", info.getProvisionToken())
                .appendQueryParameter("redirect_uri", PaycoLoginConfig.getTermsRedirectUri())
                .appendQueryParameter("lang", lang)
                .build().toString();
    }
}
