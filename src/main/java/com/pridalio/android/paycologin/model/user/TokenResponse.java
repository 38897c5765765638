/*
 * Parses a login reply's JSON once, in the constructor, into its return code and an optional
 * Token; callers test isSuccess before using getToken.
 */
package com.pridalio.android.paycologin.model.user;

import org.json.JSONObject;

/** {"returnCode":"0" on success, "430" when terms must be agreed first, "token":{…}}. */
public class TokenResponse {
    private final String returnCode;
    private final Token token;

    public TokenResponse(JSONObject json) {
        returnCode = json.optString("returnCode");
        JSONObject tokenJson = json.optJSONObject("token");
        // Null when "token" is absent or is not an object, so getToken can return null even when
        // isSuccess is true.
        token = tokenJson == null ? null : new Token(tokenJson);
    }

    public Token getToken() {
        return token;
    }

    public boolean isSuccess() {
        return "0".equals(returnCode);
    }

    public String getReturnCode() {
        return returnCode;
    }
}
