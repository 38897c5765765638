/*
 * Carries out the four transfer-account operations by building one request object per call,
 * sending it through the shared GamebaseWebSocket, and turning the asynchronous reply into a
 * callback. Every reply handler checks in the same order: transport exception, missing response,
 * unsuccessful response, then JSON parsing into TransferAccountInfo or AuthToken. serverApiVersion
 * and appId from the constructor go into every request, so one instance serves a single app and
 * API version. renewTransferAccount alone checks its input locally before anything is sent. Every
 * error path passes null as the info or token argument, so callers get only the exception on
 * failure.
 */
package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.transferrequest.IssueTransferAccountRequest
import com.pridalio.android.gamebase.transferrequest.QueryTransferAccountRequest
import com.pridalio.android.gamebase.transferrequest.RenewTransferAccountRequest
import java.util.regex.Pattern

/**
 * Holds no mutable state; the three constructor values are read-only and shared by every request,
 * so the methods can be called in any order and concurrently as far as this class is concerned.
 */
class AuthTransferImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : AuthTransfer {

    companion object {
        private const val TAG = "AuthTransfer"
        /**
         * Passed as the class name into every GamebaseException built here, including those
         * converted from server responses.
         */
        private const val CLASS_NAME = "com.pridalio.android.gamebase.auth.transfer.AuthTransfer"
    }

    override fun issueTransferAccount(userId: String, accessToken: String?, callback: AuthTransfer.IssueCallback) {
        Logger.d(TAG, "issueTransferAccount()")

        val request = IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        // The transport exception is checked first, so it is forwarded unchanged even if a
        // response object is also present; only then is a null response turned into
        // AUTH_UNKNOWN_ERROR.
        mGamebaseWebSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d(TAG, "issueTransferAccount failed($exception).")
                callback.onError(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "issueTransferAccount failed. response is null")
                callback.onError(null, newResponseNullError())
                return@request
            }

            if (!response.isSuccess()) {
                Logger.v(TAG, "Request issueTransferAccount failed (${response.toJsonString()})")

                // A reply that arrived but was not a success is turned into an exception by the
                // response itself, tagged with this class name and the operation label.
                val gamebaseException = response.toGamebaseException(CLASS_NAME, "issueTransferAccount")
                callback.onError(null, gamebaseException)
                return@request
            }

            try {
                // The try also wraps callback.onSuccess, so an exception thrown by the caller's
                // own success handler is caught here and reported a second time through onError as
                // INVALID_JSON_FORMAT.
                val transferAccountInfo = ValueObject.fromJson(response.body, TransferAccountInfo::class.java)

                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to issueTransferAccount : ${e.message}")

                val gamebaseException = GamebaseError.newError(CLASS_NAME, GamebaseError.INVALID_JSON_FORMAT, e)
                callback.onError(null, gamebaseException)
            }
        }
    }

    override fun queryTransferAccount(userId: String, accessToken: String?, callback: AuthTransfer.QueryCallback) {
        Logger.d(TAG, "queryTransferAccount()")

        val request = QueryTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        mGamebaseWebSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d(TAG, "queryTransferAccount failed($exception).")
                callback.onError(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "queryTransferAccount failed. response is null")
                callback.onError(null, newResponseNullError())
                return@request
            }

            if (!response.isSuccess()) {
                Logger.v(TAG, "Request queryTransferAccount failed (${response.toJsonString()})")

                // The label passed here is getTransferAccount, so server errors from this call
                // carry that name instead of queryTransferAccount.
                val gamebaseException = response.toGamebaseException(CLASS_NAME, "getTransferAccount")
                callback.onError(null, gamebaseException)
                return@request
            }

            try {
                val transferAccountInfo = ValueObject.fromJson(response.body, TransferAccountInfo::class.java)

                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to askTransferAccount : ${e.message}")

                val gamebaseException = GamebaseError.newError(CLASS_NAME, GamebaseError.INVALID_JSON_FORMAT, e)
                callback.onError(null, gamebaseException)
            }
        }
    }

    override fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: AuthTransfer.RenewCallback
    ) {
        // These four values are read before validation, but they are used only after
        // isRenewConfigurationValid passes.
        val renewalModeType = configuration.renewalModeType
        val renewalTargetType = configuration.renewalTargetType
        val accountId = configuration.accountId
        val accountPassword = configuration.accountPassword

        Logger.d(TAG, "renewTransferAccount()")

        // Validation runs before any network call; on failure no request is sent and onError is
        // called synchronously on the caller's thread, unlike every other error path, which
        // reports from the socket's reply handler.
        if (isRenewConfigurationValid(configuration).not()) {
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                CLASS_NAME,
                GamebaseError.INVALID_PARAMETER,
                "The Account Password should be alphabet or number or one of the !@#\$%^&*()_+-=."
            )

            callback.onError(null, gamebaseException)
            return
        }

        // Mode, target, id and password go to the server as given. In AUTO mode a null password
        // can reach this point because validation lets it through.
        val request = RenewTransferAccountRequest(
            userId,
            accessToken,
            renewalModeType,
            renewalTargetType,
            accountId,
            accountPassword,
            serverApiVersion,
            appId
        )
        mGamebaseWebSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d(TAG, "renewTransferAccount failed($exception).")
                callback.onError(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "renewTransferAccount failed. response is null")
                callback.onError(null, newResponseNullError())
                return@request
            }

            if (!response.isSuccess()) {
                Logger.v(TAG, "renewTransferAccount failed.(${response.toJsonString()}).")

                val gamebaseException = response.toGamebaseException(CLASS_NAME, "renewTransferAccount")
                callback.onError(null, gamebaseException)
                return@request
            }

            try {
                val transferAccountInfo = ValueObject.fromJson(response.body, TransferAccountInfo::class.java)

                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occurred from renewTransferAccount : ${e.message}")

                val gamebaseException = GamebaseError.newError(CLASS_NAME, GamebaseError.INVALID_JSON_FORMAT, e)
                callback.onError(null, gamebaseException)
            }
        }
    }

    override fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthCredential,
        callback: AuthTransfer.IdpLoginCallback
    ) {
        Logger.d(TAG, "requestTransferAccountWithIdpLogin()")

        val request = TransferAccountWithIdPLoginRequest(
            accountId,
            accountPassword,
            configuration,
            credential,
            serverApiVersion,
            appId
        )

        mGamebaseWebSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed($exception).")
                callback.onError(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onError(null, newResponseNullError())
                return@request
            }

            if (!response.isSuccess()) {
                Logger.v(TAG, "requestTransferAccountWithIdpLogin failed.(${response.toJsonString()}).")

                val gamebaseException = response.toGamebaseException(CLASS_NAME, "transferAccountWithIdPLogin")
                callback.onError(null, gamebaseException)
                return@request
            }

            try {
                // Unlike the other three operations, this one parses the whole response JSON from
                // toJsonString rather than response.body, mapping it directly onto AuthToken.
                val authToken = ValueObject.fromJson(response.toJsonString(), AuthToken::class.java)
                // A null AuthToken from a successful response is reported as SERVER_UNKNOWN_ERROR
                // rather than INVALID_JSON_FORMAT; parse exceptions still go to the catch below.
                if (authToken == null) {
                    val gamebaseException =
                        GamebaseError.newErrorWithAppendMessage(CLASS_NAME, GamebaseError.SERVER_UNKNOWN_ERROR, "authToken is null")
                    callback.onError(null, gamebaseException)
                    return@request
                }

                callback.onSuccess(authToken)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : ${e.message}")

                val gamebaseException = GamebaseError.newError(CLASS_NAME, GamebaseError.INVALID_JSON_FORMAT, e)
                callback.onError(null, gamebaseException)
            }
        }
    }

    /**
     * Used by all four reply handlers when the socket reports neither an exception nor a response.
     */
    private fun newResponseNullError(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(
            CLASS_NAME,
            GamebaseError.AUTH_UNKNOWN_ERROR, "response null"
        )

    /**
     * Returns true only when every character of a non-null password is an ASCII letter, a digit or
     * one of the listed symbols. Because the pattern ends in * and matches() tests the whole
     * string, an empty password passes. Examples: "Abc_12" gives true, "a b" gives false because
     * of the space, and null gives false. The pattern is compiled again on every call.
     */
    fun isValidPassword(password: String?): Boolean {
        val pattern = Pattern.compile("[a-zA-Z0-9!@#$%^&*()_+\\-=~]*")
        if (password == null) {
            return false
        }
        return pattern.matcher(password).matches()
    }

    // AUTO 갱신에서 비밀번호를 지정하지 않으면 형식 검사를 생략한다.
    fun isRenewConfigurationValid(config: TransferAccountRenewConfiguration): Boolean {
        // Every other combination falls through to isValidPassword. A null password in any mode
        // other than AUTO therefore fails, and an AUTO request that does supply a password must
        // still match the pattern. For example, AUTO with "p w" returns false.
        return when {
            config.accountPassword == null && config.renewalModeType == RenewalModeType.AUTO -> true
            else -> isValidPassword(config.accountPassword)
        }
    }
}
