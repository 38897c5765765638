/*
 * Turns heartbeat failures and logout errors into a forced internal logout plus a "loggedOut"
 * event. Both reporting functions route into notifyLoggedOut, which acts only on code 3011.
 * Heartbeat failures always pass 3011, while reportLogoutError passes the exception's own code, so
 * any other code does nothing. isLogoutApi is a separate, case-insensitive check of four API ids.
 */
@file:JvmName("GamebaseLogoutManager")

package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.client.GamebaseResponse

import org.json.JSONObject

/**
 * A null response still triggers the logout, only with no error attached.
 */
fun reportHeartbeatFailure(response: GamebaseResponse?) {
    val error = if (response == null) null else response.toGamebaseException(
        "com.pridalio.android.gamebase.GamebaseLogoutManager",
        "heartbeat"
    )
    notifyLoggedOut(3011, null, error)
}

/**
 * Null or empty ids give false; for example "HEARTBEAT" matches while "logout" does not.
 */
fun isLogoutApi(apiId: String?): Boolean {
    if (apiId.isNullOrEmpty()) {
        return false
    }
    return apiId.equals("heartbeat", ignoreCase = true) ||
        apiId.equals("withdraw", ignoreCase = true) ||
        apiId.equals("addMapping", ignoreCase = true) ||
        apiId.equals("addMappingForcibly", ignoreCase = true)
}

/**
 * Null is ignored, and an exception whose code is not 3011 reaches notifyLoggedOut but triggers
 * nothing there.
 */
fun reportLogoutError(exception: GamebaseException?) {
    if (exception == null) {
        return
    }
    notifyLoggedOut(exception.code, exception.message, exception)
}

private fun notifyLoggedOut(code: Int, message: String?, exception: GamebaseException?) {
    if (code == 3011) {
        // Internal logout that keeps the Gamebase token and skips the IdP logout
        val parameters: MutableMap<String, Any> = HashMap()
        parameters["skip_expire_gamebase_token"] = true
        parameters["skip_idp_logout"] = true
        parameters["is_internal_call"] = true
        GamebaseCoreAuthStaticWrapper.logoutInternal(null, parameters.toMap(), getInternalReport(), null)

        // Falls back to the standard text for 3011 when no message is given, which is always the
        // case for reportHeartbeatFailure since it passes null.
        val messageToUse = if (message.isNullOrEmpty()) {
            GamebaseError.newErrorMessage(3011)
        } else {
            message
        }

        // The event data holds "message" and, only when an exception exists, "extras": a JSON
        // string mapping "error" to the exception's JSON.
        val dataJson = JSONObject()
        try {
            dataJson.put("message", messageToUse)
            if (exception != null) {
                val errorString = exception.toJsonString()
                val extras: MutableMap<String, String> = LinkedHashMap()
                extras["error"] = errorString
                if (extras.isNotEmpty()) {
                    dataJson.put("extras", JsonUtil.toJSONString(extras))
                }
            }
        } catch (e: Exception) {
            // ignored: the event is sent with whatever data was added
        }
        // From here on, this local hides the message parameter.
        val message = GamebaseEventMessage("loggedOut", dataJson.toString())
        GamebaseEventHandlerManager.dispatchEvent(message)
        Logger.w("GamebaseLogoutManager", "Gamebase Event Handler(Logged Out) : ${exception ?: "null"}")
        // If getInternalReport() returns null, only the public event is sent.
        getInternalReport()?.onLoggedOut(GamebaseEventLoggedOutData.from(message.data))
    }
}
