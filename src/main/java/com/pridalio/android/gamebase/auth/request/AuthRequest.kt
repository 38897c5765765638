/*
 * Builds each gateway auth call with this device's guest UUID and device key, then the member's id
 * and token when given, then the caller's parameters.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.client.ApiRequest

/** A gateway auth API call for this device and, when given, the logged-in member. */
open class AuthRequest(
    apiId: String,
    userId: String?,
    accessToken: String?,
    parameters: Map<String, Any?>? = null,
    serverApiVersion: String = GamebaseSystemInfo.getInstance().serverApiVersion,
    appId: String = GamebaseSystemInfo.getInstance().appId,
) : ApiRequest("gateway", apiId, serverApiVersion, appId, GamebaseSystemInfo.getInstance().guestUUID, 10) {
    init {
        putParameter("uuid", GamebaseSystemInfo.getInstance().guestUUID)
        putParameter("deviceKey", GamebaseSystemInfo.getInstance().deviceKey)
        // Left out when null, so login and transfer requests carry no member fields.
        userId?.let { putParameter("userId", it) }
        accessToken?.let { putParameter("accessToken", it) }
        parameters?.forEach { (key, value) -> putParameter(key, value) }
    }
}
