/*
 * Reads the thirdPartyYn flag from a JSON object once, at construction.
 */
package com.pridalio.android.paycologin.model.provider;

import org.json.JSONObject;

public class ThirdPartyInfo {
    private final String thirdPartyYn;

    public ThirdPartyInfo(JSONObject json) {
        // Null, not "", when the key is absent.
        thirdPartyYn = json.optString("thirdPartyYn", null);
    }

    public String getThirdPartyYn() {
        return thirdPartyYn;
    }
}
