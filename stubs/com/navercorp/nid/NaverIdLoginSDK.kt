// Stands for the Naver ID Login SDK's entry (com.navercorp.nid:oauth), a sign-in service that can't
// be had here: authenticate signs in the account the host set (setNextLogin), holds its token, and
// logout clears it. Only the members AuthNaver calls.
package com.navercorp.nid

import android.content.Context
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.NidOAuthPreferencesManager
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    private var clientId: String? = null
    private var nextToken: String? = null
    private var accessToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE

    /** The host's part: the token the next sign-in gives, or null when the user backs out of it. */
    @JvmStatic
    fun setNextLogin(token: String?) {
        nextToken = token
    }

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        val token = nextToken
        if (clientId == null || token == null) {
            lastErrorCode = if (clientId == null) NidOAuthErrorCode.CLIENT_ERROR_NO_CLIENTID else NidOAuthErrorCode.CLIENT_USER_CANCEL
            NidOAuthPreferencesManager.lastErrorDesc = lastErrorCode.code
            callback.onFailure(-1, lastErrorCode.code)
            return
        }
        accessToken = token
        lastErrorCode = NidOAuthErrorCode.NONE
        callback.onSuccess()
    }

    fun getAccessToken(): String? = accessToken

    fun getRefreshToken(): String? = accessToken?.let { "refresh-$it" }

    fun getExpiresAt(): Long = if (accessToken == null) 0 else System.currentTimeMillis() / 1000 + 3600

    fun getTokenType(): String? = accessToken?.let { "bearer" }

    fun getState(): NidOAuthLoginState = when {
        clientId == null -> NidOAuthLoginState.NEED_INIT
        accessToken == null -> NidOAuthLoginState.NEED_LOGIN
        else -> NidOAuthLoginState.OK
    }

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getVersion(): String = "5.10.0"

    fun showDevelopersLog(show: Boolean) {}

    fun logout() {
        accessToken = null
    }
}
