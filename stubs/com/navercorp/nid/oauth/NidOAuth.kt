// Stands for the Naver ID Login SDK's OAuth types (com.navercorp.nid:oauth): the login callback, the
// error codes and states, the stored last error, and NidOAuthLogin's APIs (the profile of the signed-in
// token, or of a token a server sends; token revocation, which clears it). Only the members AuthNaver calls.
package com.navercorp.nid.oauth

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse

interface OAuthLoginCallback {
    fun onSuccess()

    fun onFailure(httpStatus: Int, message: String)

    fun onError(errorCode: Int, message: String)
}

enum class NidOAuthErrorCode(val code: String) {
    NONE(""),
    CLIENT_ERROR_NO_CLIENTID("no_clientid"),
    CLIENT_USER_CANCEL("user_cancel"),
}

enum class NidOAuthLoginState { NEED_INIT, NEED_LOGIN, OK }

object NidOAuthPreferencesManager {
    @JvmStatic
    var lastErrorDesc: String? = null
}

class NidOAuthLogin {
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        val token = NaverIdLoginSDK.getAccessToken()
        if (token == null) {
            callback.onFailure(401, "no access token")
            return
        }
        callback.onSuccess(NidProfileResponse("00", "success", profile(token)))
    }

    fun callDeleteTokenApi(callback: OAuthLoginCallback) {
        NaverIdLoginSDK.logout()
        callback.onSuccess()
    }

    companion object {
        /** The profile that Naver's API answers for a token, to the app or to a server (the gateway) that sends it. */
        @JvmStatic
        fun profile(token: String) = NidProfile("nid-" + token.hashCode().toUInt())
    }
}
