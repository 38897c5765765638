package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration

/**
 * Account transfer operations. Each one reports its result through the callback passed in, not
 * through a return value.
 */
interface AuthTransfer {

    /**
     * In AuthTransferImpl every onError call, here and in QueryCallback and RenewCallback, passes
     * null as transferAccountInfo, so error handlers should rely only on the exception.
     */
    interface IssueCallback {
        /**
         * May receive null, since AuthTransferImpl forwards the parsed result without a null
         * check.
         */
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)

        fun onError(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException?)
    }

    interface QueryCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)

        fun onError(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException?)
    }

    interface RenewCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)

        fun onError(transferAccountInfo: TransferAccountInfo?, gamebaseException: GamebaseException?)
    }

    /**
     * Unlike the other callbacks, success carries a non-null AuthToken and errors a non-null
     * exception. AuthTransferImpl still passes null as the error's authToken.
     */
    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken)

        fun onError(authToken: AuthToken?, gamebaseException: GamebaseException)
    }

    /**
     * 인수인계 관련한 Gamebase GUEST 계정을 신규로 발급요청한다.
     *
     * @param userId User ID
     * @param accessToken App user의 Token
     * @param callback 요청 결과를 받을 콜백
     */
    fun issueTransferAccount(userId: String, accessToken: String?, callback: IssueCallback)

    /**
     * 인수인계 관련한 Gamebase GUEST 계정의 데이터를 반환한다.
     * 이미 발급받은 가상 계정을 질의한다.
     *
     * @param userId User ID
     * @param accessToken App user의 Token
     * @param callback 요청 결과를 받을 콜백
     */
    fun queryTransferAccount(userId: String, accessToken: String?, callback: QueryCallback)

    /**
     * 인수인계 관련한 Gamebase GUEST 계정을 갱신 요청한다.
     * 자동 및 수동 갱신 요청을 지원한다.
     *
     * @param userId User ID
     * @param accessToken App user의 Token
     * @param configuration renewTransferAccount 요청 설정, TransferAccountRenewConfiguration 참조 (자동갱신/수동갱신 유형 설정)
     * @param callback renewTransferAccount 요청 결과를 받을 콜백
     */
    fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewCallback
    )

    /**
     * IdP 계정 연동에서 가상 계정 정보와 함께 계정 연동을 요청하면 계정 연동 후 AuthToken이 반환된다.
     *
     * @param accountId 가상 계정의 ID
     * @param accountPassword 가상 계정의 비밀번호
     * @param configuration IdP 요청 설정, AuthProviderConfiguration 참조
     * @param credential 연동 credential, AuthCredential 참조.
     * @param callback 요청 결과를 받을 콜백
     */
    fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthCredential,
        callback: IdpLoginCallback
    )
}
