/*
 * Read-only view over the token JSON; each getter reads its key on demand.
 */
package com.pridalio.android.paycologin.model.auth;

import org.json.JSONObject;

/** The token endpoint's answer to a login code. */
public class UserToken {
    private final JSONObject json;

    public UserToken(JSONObject json) {
        this.json = json;
    }

    public String getAccessToken() {
        // Missing keys give "" for the strings and 0 for expires_in, by the optString and optLong
        // defaults.
        return json.optString("access_token");
    }

    public long getExpiresIn() {
        return json.optLong("expires_in");
    }

    public String getDisplayId() {
        return json.optString("display_id");
    }

    public String getRefreshToken() {
        return json.optString("refresh_token");
    }
}
