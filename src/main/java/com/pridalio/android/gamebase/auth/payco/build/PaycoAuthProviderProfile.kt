/*
 * Wraps a Payco user id in a profile map under user_id, set once by the constructor and read back
 * by getUserId.
 */
package com.pridalio.android.gamebase.auth.payco.build

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class PaycoAuthProviderProfile(userId: String) : AuthProviderProfile() {

    init {
        setUserId(userId)
    }

    override fun getUserId(): String {
        return get(USER_ID_KEY) as String
    }

    private fun setUserId(userId: String) {
        put(USER_ID_KEY, userId)
    }

    companion object {
        const val USER_ID_KEY = "user_id"
    }
}
