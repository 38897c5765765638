/*
 * Handles the member's login lifecycle. An IdP login through providerManager produces an
 * AuthCredential, which goes to the gateway as an AuthRequest over GamebaseWebSocket, and a
 * successful reply is parsed into an AuthToken held in memory. That token is the shared state:
 * withToken gates every member call (logout, mapping, withdrawal, transfer) and fails with
 * NOT_LOGGED_IN when it is null, mapping replies replace it, and logout and withdraw clear it
 * before the IdPs are signed out. keepLogin also stores the provider and user id in preferences so
 * a later launch can log in again with the same IdP. Every gateway reply passes through request,
 * which turns a failure into an exception that carries the reply's fields and keeps any ban.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.reportLogoutError
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authtransfer.AuthTransfer
import com.pridalio.android.gamebase.authtransfer.AuthTransferImpl
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.build.StorageKeys
import com.pridalio.android.gamebase.client.GamebaseResponse
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.json.JSONObject

/**
 * The login module (GamebaseCore.getAuth()): IdP login through AuthProviderManager, then the
 * Gamebase login, mapping, withdrawal and transfer account calls to the gateway.
 */
class GamebaseAuth {
    /**
     * Holds the IdP adapters; IdP login, logout and withdrawal all go through it, and logout and
     * withdraw only reach mapped IdPs whose names it lists.
     */
    val providerManager = AuthProviderManager()
    /**
     * Built on the first transfer call, so the server API version and app id are read from
     * GamebaseSystemInfo then, not when this object is created.
     */
    private val transfer: AuthTransfer by lazy {
        val info = GamebaseSystemInfo.getInstance()
        AuthTransferImpl(GamebaseWebSocket.getInstance(), info.serverApiVersion, info.appId)
    }
    /**
     * Kept in memory only: set by keepLogin and by mapping replies, cleared by logout and
     * withdraw; null means not logged in.
     */
    private var authToken: AuthToken? = null
    /**
     * Set only when a gateway reply fails with BANNED_MEMBER; the next successful login through
     * keepLogin clears it.
     */
    private var banInfo: BanInfo? = null

    /**
     * Hands the launching info's IdP list to the provider manager and returns its init failure, or
     * null.
     */
    fun initialize(activity: Activity, launchingInfo: LaunchingInfo): GamebaseException? =
        providerManager.initialize(activity, launchingInfo.idpInfo, null, false)

    /**
     * Read from preferences, so it survives app restarts; keepLogin writes it on each successful
     * login.
     */
    fun getLastLoggedInProvider(): String? = PreferencesUtil.getString(StorageKeys.authLastLoggedInProvider, null)

    /**
     * Answers at once with the stored name and a null error, even when no name is stored.
     */
    fun requestLastLoggedInProvider(callback: GamebaseDataCallback<String>?) {
        callback?.onCallback(getLastLoggedInProvider(), null)
    }

    fun getThirdIdPCode(): String? = PreferencesUtil.getString(StorageKeys.authLastLoggedInThirdIdpCode, null)

    /**
     * These read the in-memory token, so they give null before a login and after logout or
     * withdraw.
     */
    fun getUserID(): String? = authToken?.userId

    fun getAccessToken(): String? = authToken?.accessToken

    fun getAuthMappingList(): List<String?>? = authToken?.authMappingList

    fun getBanInfo(): BanInfo? = banInfo

    fun getAuthProviderProfile(providerName: String) = providerManager.getAuthProviderProfile(providerName)

    fun getAuthProviderAccessToken(providerName: String) = providerManager.getAccessToken(providerName)

    fun getAuthProviderUserID(providerName: String) = providerManager.getUserId(providerName)

    // === Login / Logout ====================================================
    fun login(activity: Activity, providerName: String, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>) {
        // Two steps: the IdP login runs first, and only a credential moves on to the gateway
        // login; an IdP failure reaches the callback with a null token.
        idPLogin(activity, providerName, additionalInfo, { callback.onCallback(null, it) }) { credential ->
            loginWithCredential(activity, credential, callback)
        }
    }

    fun loginWithCredential(activity: Activity, credential: AuthCredential, callback: GamebaseDataCallback<AuthToken>) {
        // No user id or access token is passed, because this call starts the session instead of
        // using one.
        requestToken(AuthRequest("idPLogin", null, null, mapOf("credential" to credential))) { token, error ->
            if (token != null) keepLogin(token)
            // Runs after keepLogin, so inside the callback getUserID() and getAccessToken()
            // already return the new login's values.
            callback.onCallback(token, error)
        }
    }

    /** Logs in again with the provider of the last login. */
    fun loginForLastLoggedInProvider(activity: Activity, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>) {
        val providerName = getLastLoggedInProvider()
        // An empty stored name counts as none, and the call fails without contacting any IdP.
        if (providerName.isNullOrEmpty()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP))
            return
        }
        login(activity, providerName, additionalInfo, callback)
    }

    /**
     * skip_expire_gamebase_token keeps the token on the server, skip_idp_logout leaves the IdP
     * signed in (the forced logout sets both).
     */
    fun logout(activity: Activity?, additionalInfo: Map<String?, Any?>?, callback: GamebaseCallback) {
        // Without a kept token the callback gets NOT_LOGGED_IN and neither the server nor the IdPs
        // are called.
        withToken({ callback.onCallback(it) }) { token ->
            val afterServer = GamebaseCallback { error ->
                if (error != null) {
                    // A server failure leaves authToken in place, so the member stays logged in
                    // locally.
                    callback.onCallback(error)
                    return@GamebaseCallback
                }
                // Cleared only after the server step succeeds or is skipped; later IdP logout
                // errors do not restore it.
                authToken = null
                // Compared with true, so only a Boolean true skips the IdP logout; a string "true"
                // does not.
                if (additionalInfo?.get("skip_idp_logout") == true) {
                    callback.onCallback(null)
                } else {
                    // Uses the mapping list of the token captured before it was cleared; only
                    // mapped IdPs with a loaded adapter are signed out, each once because of
                    // toSet().
                    providerManager.logoutAllIdPs(activity, token.authMappingList.filter { it in providerManager.getProviderNames() }.toSet(), callback)
                }
            }
            if (additionalInfo?.get("skip_expire_gamebase_token") == true) {
                // Skipping the server call still goes through afterServer, so the local token is
                // cleared.
                afterServer.onCallback(null)
            } else {
                // Only the error matters here; the reply body is dropped.
                request(AuthRequest("logout", token.userId, token.accessToken)) { _, error -> afterServer.onCallback(error) }
            }
        }
    }

    // === Mapping ====================================================
    fun addMapping(activity: Activity, providerName: String, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>) {
        // Same two-step shape as login, but the credential is added to the logged-in member
        // instead of starting a session.
        idPLogin(activity, providerName, additionalInfo, { callback.onCallback(null, it) }) { credential ->
            addMappingWithCredential(activity, credential, callback)
        }
    }

    fun addMappingWithCredential(activity: Activity, credential: AuthCredential, callback: GamebaseDataCallback<AuthToken>) {
        mapping("addMapping", credential, null, callback)
    }

    fun addMappingForcibly(activity: Activity, providerName: String, forcingMappingKey: String,
                           additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>) {
        idPLogin(activity, providerName, additionalInfo, { callback.onCallback(null, it) }) { credential ->
            addMappingForciblyWithCredential(activity, credential, forcingMappingKey, callback)
        }
    }

    fun addMappingForciblyWithCredential(activity: Activity, credential: AuthCredential, forcingMappingKey: String,
                                         callback: GamebaseDataCallback<AuthToken>) {
        mapping("addMappingForcibly", credential, forcingMappingKey, callback)
    }

    fun addMappingForciblyWithTicket(activity: Activity, ticket: ForcingMappingTicket, callback: GamebaseDataCallback<AuthToken>) {
        // The credential holds only the ticket's IdP code as provider name; the forcing mapping
        // key travels as a separate parameter.
        val credential = AuthCredential(ticket.idPCode, null, null)
        mapping("addMappingForcibly", credential, ticket.forcingMappingKey, callback)
    }

    fun removeMapping(activity: Activity, providerName: String, callback: GamebaseCallback?) {
        // The server gets just the IdP code to remove; a returned token replaces the kept one, and
        // the caller gets only the error.
        withToken({ callback?.onCallback(it) }) { token ->
            requestToken(AuthRequest("removeMapping", token.userId, token.accessToken, mapOf("idPCode" to providerName))) { newToken, error ->
                if (newToken != null) authToken = newToken
                callback?.onCallback(error)
            }
        }
    }

    // === Withdrawal ====================================================
    /** Withdraws the member now, then each mapped IdP that has an adapter. */
    fun withdraw(activity: Activity, callback: GamebaseCallback) {
        // The local token is cleared only after the server withdrawal succeeds; a failure keeps
        // the member logged in.
        withToken({ callback.onCallback(it) }) { token ->
            request(AuthRequest("withdraw", token.userId, token.accessToken)) { _, error ->
                if (error != null) {
                    callback.onCallback(error)
                    return@request
                }
                authToken = null
                // Taken from the token captured before clearing, filtered to IdPs with a loaded
                // adapter, as in logout.
                val idPs = token.authMappingList.filter { it in providerManager.getProviderNames() }.toSet()
                providerManager.withdrawAllIdPs(activity, idPs, callback)
            }
        }
    }

    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>) {
        // Unlike withdraw, this keeps authToken. The reply body is parsed into
        // TemporaryWithdrawalInfo, and an unparsable body gives a null info.
        withToken({ callback.onCallback(null, it) }) { token ->
            request(AuthRequest("requestTemporaryWithdrawal", token.userId, token.accessToken)) { response, error ->
                callback.onCallback(response?.let { ValueObject.fromJson(it.body, TemporaryWithdrawalInfo::class.java) }, error)
            }
        }
    }

    fun cancelTemporaryWithdrawal(callback: GamebaseCallback) {
        withToken({ callback.onCallback(it) }) { token ->
            request(AuthRequest("cancelTemporaryWithdrawal", token.userId, token.accessToken)) { _, error -> callback.onCallback(error) }
        }
    }

    // === Transfer account ====================================================
    fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>) {
        // Each transfer call reuses the kept token's user id and access token; TransferCallback
        // routes the transfer listener results into the single data callback.
        withToken({ callback.onCallback(null, it) }) { token ->
            transfer.issueTransferAccount(token.userId, token.accessToken, TransferCallback(callback))
        }
    }

    fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>) {
        withToken({ callback.onCallback(null, it) }) { token ->
            transfer.queryTransferAccount(token.userId, token.accessToken, TransferCallback(callback))
        }
    }

    fun renewTransferAccount(configuration: TransferAccountRenewConfiguration, callback: GamebaseDataCallback<TransferAccountInfo>) {
        withToken({ callback.onCallback(null, it) }) { token ->
            transfer.renewTransferAccount(token.userId, token.accessToken, configuration, TransferCallback(callback))
        }
    }

    /** Logs this device's guest in as the member that issued the transfer account. */
    fun transferAccountWithIdPLogin(accountId: String, accountPassword: String, callback: GamebaseDataCallback<AuthToken>) {
        // Needs the guest IdP's init settings and a cached activity; if either is missing, the
        // call fails with AUTH_IDP_LOGIN_INVALID_IDP_INFO before any login.
        val configuration = providerManager.getInitSettings(GUEST)
        val activity = GamebaseCore.getInstance().lastCachedActivity
        if (configuration == null || activity == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO))
            return
        }
        // The guest IdP login yields the credential that is sent with the transfer id and
        // password.
        idPLogin(activity, GUEST, null, { callback.onCallback(null, it) }) { credential ->
            transfer.requestTransferAccountWithIdpLogin(accountId, accountPassword, configuration, credential,
                object : AuthTransfer.IdpLoginCallback {
                    override fun onSuccess(authToken: AuthToken) {
                        // A successful transfer becomes the current login, exactly as a normal
                        // login would.
                        keepLogin(authToken)
                        callback.onCallback(authToken, null)
                    }

                    override fun onError(authToken: AuthToken?, gamebaseException: GamebaseException) {
                        // Any token that comes with the error is dropped, so the kept login is
                        // unchanged.
                        callback.onCallback(null, gamebaseException)
                    }
                })
        }
    }

    /**
     * One adapter serves all three transfer listeners; on error, whatever info the transfer side
     * gives is passed along with the exception.
     */
    private class TransferCallback(private val callback: GamebaseDataCallback<TransferAccountInfo>) :
        AuthTransfer.IssueCallback, AuthTransfer.QueryCallback, AuthTransfer.RenewCallback {
        override fun onSuccess(transferAccountInfo: TransferAccountInfo?) = callback.onCallback(transferAccountInfo, null)

        override fun onError(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException?) =
            callback.onCallback(transferAccountInfo, gamebaseException)
    }

    // === Inner Functions ====================================================
    private fun keepLogin(token: AuthToken) {
        // Replaces the whole session: the old ban is dropped and the provider and user id are
        // stored for loginForLastLoggedInProvider.
        authToken = token
        banInfo = null
        PreferencesUtil.putString(StorageKeys.authLastLoggedInProvider, token.sourceIdPCode)
        PreferencesUtil.putString(StorageKeys.authLastLoggedInIdp, token.sourceIdPCode)
        PreferencesUtil.putString(StorageKeys.authLastLoggedInUserId, token.userId)
    }

    private fun withToken(fail: (GamebaseException) -> Unit, block: (AuthToken) -> Unit) {
        // Reads the field once, so the block gets a non-null token even if another call clears
        // authToken in the meantime.
        val token = authToken
        if (token == null) fail(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)) else block(token)
    }

    private fun idPLogin(activity: Activity, providerName: String, additionalInfo: Map<String?, Any?>?,
                         fail: (GamebaseException?) -> Unit, next: (AuthCredential) -> Unit) {
        // The cast only changes the declared type; the same map is handed to the provider manager.
        @Suppress("UNCHECKED_CAST")
        providerManager.login(activity, providerName, additionalInfo as Map<String, Any>?) { credential, error ->
            if (credential == null) fail(error) else next(credential)
        }
    }

    /**
     * Shared by plain and forced mapping: apiId picks the server call, and a returned token
     * replaces the kept one, since mapping changes the member's mapping list.
     */
    private fun mapping(apiId: String, credential: AuthCredential, forcingMappingKey: String?, callback: GamebaseDataCallback<AuthToken>) {
        withToken({ callback.onCallback(null, it) }) { token ->
            val parameters = mapOf("credential" to credential, "forcingMappingKey" to forcingMappingKey)
            requestToken(AuthRequest(apiId, token.userId, token.accessToken, parameters)) { newToken, error ->
                if (newToken != null) authToken = newToken
                callback.onCallback(newToken, error)
            }
        }
    }

    /**
     * The whole reply frame, not only its body, is parsed into AuthToken, whose token and member
     * fields sit at the top level of that frame.
     */
    private fun requestToken(request: AuthRequest, callback: (AuthToken?, GamebaseException?) -> Unit) {
        request(request) { response, error ->
            callback(response?.let { ValueObject.fromJson(it.toJsonString(), AuthToken::class.java) }, error)
        }
    }

    /**
     * A failed reply's fields other than its header (a ban, a forcing-mapping ticket) go with the
     * error as extras; a ban is kept for getBanInfo().
     */
    private fun request(request: AuthRequest, callback: (GamebaseResponse?, GamebaseException?) -> Unit) {
        // Keeps what follows the first dot of the request name as the API id for errors; a name
        // with no dot is kept whole.
        val apiId = request.name.substringAfter('.')
        GamebaseWebSocket.getInstance().request(request) { _, response, exception ->
            when {
                exception != null -> callback(null, exception)
                // A reply with neither a response nor an exception becomes AUTH_UNKNOWN_ERROR, so
                // each reply ends in one callback.
                response == null -> callback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_UNKNOWN_ERROR))
                response.isSuccess() -> callback(response, null)
                else -> {
                    val error = response.toGamebaseException(DOMAIN, apiId)
                    // Parses the reply again so every top-level field except header is attached as
                    // a string extra; a reply with header and ticket adds one extra, ticket,
                    // holding that object's JSON text.
                    val frame = JSONObject(response.toJsonString())
                    frame.keys().forEach { if (it != "header") error.putExtra(it, frame.get(it).toString()) }
                    if (error.code == GamebaseError.BANNED_MEMBER) {
                        // Replaces any earlier ban with the one in this reply.
                        banInfo = ValueObject.fromJson(frame.optJSONObject("ban")?.toString(), BanInfo::class.java)
                    }
                    // The caller's callback runs before reportLogoutError.
                    callback(null, error)
                    // An invalid Gamebase token (3011) forces the internal logout.
                    reportLogoutError(error)
                }
            }
        }
    }

    companion object {
        /**
         * Error domain for every error this class creates.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.GamebaseAuth"
        /**
         * Provider name of the guest IdP that transfer login uses.
         */
        private const val GUEST = "guest"
    }
}
