/*
 * Wraps the "token" object of a login reply and reads each field from it on demand; an absent key
 * reads as an empty string, or as 0 for expiresIn.
 */
package com.pridalio.android.paycologin.model.user;

import org.json.JSONObject;

public class Token {
    private final JSONObject json;

    /**
     * Package-private, so only code in this package, such as TokenResponse, builds one.
     */
    Token(JSONObject json) {
        this.json = json;
    }

    public String getAccessToken() {
        return json.optString("accessToken");
    }

    public long getExpiresIn() {
        return json.optLong("expiresIn");
    }

    public String getDisplayId() {
        return json.optString("displayId");
    }

    public String getRefreshToken() {
        return json.optString("refreshToken");
    }

    public String getProvisionToken() {
        return json.optString("provisionToken");
    }

    public String getTermsToken() {
        return json.optString("termsToken");
    }
}
