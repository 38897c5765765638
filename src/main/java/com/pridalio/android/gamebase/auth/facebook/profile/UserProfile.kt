package com.pridalio.android.gamebase.auth.facebook.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONException
import org.json.JSONObject

/** The Graph /me answer (id, name, email, gender, birthday) as the user's profile. */
class UserProfile @Throws(JSONException::class) constructor(json: JSONObject) : AuthProviderProfile() {
    init {
        put("id", json.getString("id"))
        for (key in json.keys()) {
            put(key, json.get(key))
        }
    }
}
