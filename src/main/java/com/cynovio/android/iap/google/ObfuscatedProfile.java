/*
 * Stores a user id in a one-key JSON object and reads it back: user id abc gives {"u":"abc"}.
 * fromJson throws JSONException when the text is not an object or lacks the key. toJson rethrows
 * an unexpected JSONException as IllegalStateException.
 */
package com.cynovio.android.iap.google;

import org.json.JSONException;
import org.json.JSONObject;

/** The short JSON the purchase flow stores in the store's obfuscated profile id. */
public class ObfuscatedProfile {
    private static final String USER_ID = "u";

    private final String userId;

    public ObfuscatedProfile(String userId) {
        this.userId = userId;
    }

    public static ObfuscatedProfile fromJson(String json) throws JSONException {
        return new ObfuscatedProfile(new JSONObject(json).getString(USER_ID));
    }

    public String getUserId() {
        return userId;
    }

    public String toJson() {
        try {
            return new JSONObject().put(USER_ID, userId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
