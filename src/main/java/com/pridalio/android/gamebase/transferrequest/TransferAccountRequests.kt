/*
 * Three request types for the transfer-account API, each only fixing an API name and its
 * parameters for AuthRequest. Issue and query pass null parameters, while renew sends the renewal
 * mode and target as their enum names along with the account ID and password.
 */
package com.pridalio.android.gamebase.transferrequest

import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType

class IssueTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
    AuthRequest("issueTransferAccount", userId, accessToken, null, serverApiVersion, appId)

class QueryTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
    AuthRequest("queryTransferAccount", userId, accessToken, null, serverApiVersion, appId)

/**
 * The map keeps the accountId and accountPassword keys even when their values are null.
 */
class RenewTransferAccountRequest(
    userId: String,
    accessToken: String?,
    renewalModeType: RenewalModeType,
    renewalTargetType: RenewalTargetType,
    accountId: String?,
    accountPassword: String?,
    serverApiVersion: String,
    appId: String,
) : AuthRequest(
    "renewTransferAccount", userId, accessToken,
    mapOf("renewalModeType" to renewalModeType.name, "renewalTargetType" to renewalTargetType.name,
        "accountId" to accountId, "accountPassword" to accountPassword),
    serverApiVersion, appId,
)
