/*
 * Turns each analytics call into a gateway request over the given GamebaseWebSocket. The public
 * methods copy their data into a parameter map, and send builds an ApiRequest with product
 * "analytics", the API id and the current GamebaseSystemInfo values. Responses are not passed back
 * to callers; a failure is logged as a warning and otherwise dropped.
 */
package com.pridalio.android.gamebase.build

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.client.ApiRequest
import com.pridalio.android.gamebase.client.RequestCallback

/** Sends the game's analytics data to the gateway (product "analytics"); failures are only logged. */
class AnalyticsTracker(private val webSocket: GamebaseWebSocket) {
    fun setGameUserData(userData: GameUserData) {
        send("setGameUserData", mapOf(
            "userLevel" to userData.userLevel,
            "channelId" to userData.channelId,
            "characterId" to userData.characterId,
            "characterClassId" to userData.characterClassId,
        ))
    }

    fun traceLevelUp(levelUpData: LevelUpData) {
        send("traceLevelUp", mapOf("userLevel" to levelUpData.userLevel, "levelUpTime" to levelUpData.levelUpTime))
    }

    private fun send(apiId: String, parameters: Map<String, Any?>) {
        val info = GamebaseSystemInfo.getInstance()
        val request = ApiRequest("analytics", apiId, info.serverApiVersion, info.appId, info.guestUUID, 5)
        parameters.forEach { (key, value) -> request.putParameter(key, value) }
        // A failure is an exception, or a response that is null or not successful. With an
        // exception, the exception is logged; otherwise the response's resultMessage is logged,
        // which may be null.
        webSocket.request(request, RequestCallback { _, response, exception ->
            if (exception != null || response?.isSuccess != true) {
                Logger.w("GamebaseAnalytics", "$apiId failed: ${exception ?: response?.errorMessage}")
            }
        })
    }
}
