/*
 * Sends the transfer id and password together with the guest IdP's credential, naming the IdP by
 * the configuration's provider name; no user id or access token is sent.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration

class TransferAccountWithIdPLoginRequest(
    accountId: String?,
    accountPassword: String?,
    configuration: AuthProviderConfiguration,
    credential: AuthCredential,
    serverApiVersion: String,
    appId: String,
) : AuthRequest(
    "transferAccountWithIdPLogin", null, null,
    mapOf("accountId" to accountId, "accountPassword" to accountPassword,
        "idPCode" to configuration.providerName, "credential" to credential),
    serverApiVersion, appId,
)
