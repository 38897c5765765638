/*
 * Builds a profile map from a Naver NidProfile by passing it through JsonUtil.toJsonPretty and
 * JsonUtil.toMap, then moves the id entry to userID, the key that getUserId casts back to String.
 */
package com.pridalio.android.gamebase.auth.naver.build

import com.navercorp.nid.profile.data.NidProfile
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class NidAuthProviderProfile : AuthProviderProfile() {

    fun fillFromNidProfile(nidProfile: NidProfile) {
        JsonUtil.toMap(JsonUtil.toJsonPretty(nidProfile)).apply {
            // getUserId throws on its cast unless fillFromNidProfile has stored a non-null userID
            // here first.
            this["userID"] = this["id"]
            this.remove("id")
            this@NidAuthProviderProfile.putAll(this)
        }
    }

    override fun getUserId(): String {
        return get("userID") as String
    }
}
