/*
 * Process-wide holder for one WebSocket client that connects to the given server URLs, sends API
 * requests over it and turns server push messages into ServerPushData posted to ServerPushCenter.
 * initialize must run first. Until it does, connect, disconnect, request and launching-info
 * updates do nothing (request logs an error), and isConnected reports false. A push listener set
 * before initialize is kept and attached to each new client.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.client.ApiCallback
import com.pridalio.android.gamebase.client.ApiRequest
import com.pridalio.android.gamebase.client.GamebaseResponse
import com.pridalio.android.gamebase.client.RequestCallback
import com.pridalio.android.gamebase.client.ServerPushListener
import com.pridalio.android.gamebase.client.WebSocketClient
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.transport.ErrorCallback
import com.pridalio.android.gamebase.websocket.createRequestSender
import com.pridalio.android.gamebase.websocket.requestDispatcher
import kotlin.jvm.JvmStatic

class GamebaseWebSocket : LaunchingInfoListener {
    private var webSocket: WebSocketClient? = null
    private var serverUrlList: List<String>? = null
    private var listener: ServerPushListener? = null
    /**
     * Timeout in milliseconds (10000, that is ten seconds) given to each request sender created in
     * request.
     */
    private var timeoutMillis: Long = 10000

    companion object {
        private const val TAG = "GamebaseWebSocket"

        @Volatile
        private lateinit var instance: GamebaseWebSocket

        @JvmStatic
        fun getInstance(): GamebaseWebSocket {
            // Double-checked locking: the unlocked check skips the lock once the instance exists.
            // The second check inside the lock keeps two racing threads from creating two
            // instances.
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = GamebaseWebSocket()
                    }
                }
            }
            return instance
        }
    }

    val isConnected: Boolean
        get() {
            return if (webSocket != null) {
                webSocket!!.isConnected
            } else {
                Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.")
                false
            }
        }

    fun initialize(context: Context, serverUrlList: List<String>): GamebaseException? {
        // An empty list is rejected with an error and leaves any existing client and URL list
        // untouched.
        if (serverUrlList.isEmpty()) {
            Logger.w(TAG, "serverUrlList is empty. Failed to initialize GamebaseWebSocket.")
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.GamebaseWebSocket",
                1,
                "serverUrlList is empty. Failed to initialize GamebaseWebSocket."
            )
        }

        // Any previous client is closed before it is replaced, so calling initialize again swaps
        // clients instead of leaving the old one open.
        webSocket?.close(null)
        this.serverUrlList = serverUrlList

        webSocket = WebSocketClient.Builder(context)
            .setServerUrlList(serverUrlList)
            .build()
        // Re-attaches the listener stored by setListener, so it does not matter whether
        // setListener is called before or after initialize.
        listener?.let { webSocket?.setListener(it) }

        return null
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        webSocket?.updateLaunchingInfo(launchingInfo)
    }

    fun disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect")
        webSocket?.close(null)
    }

    fun connect(callback: ErrorCallback?) {
        Logger.d(TAG, "connect()")

        webSocket?.connect(callback)
    }

    fun handleServerMessage(response: GamebaseResponse) {
        Logger.d(TAG, "Message from server: ${response.summary}")

        val pushType = response.pushType
        val pushId = response.pushId
        val senderId = response.senderId
        val key = response.key
        val notification = response.isNotification
        val background = response.isBackground
        val isSaved = response.isSaved
        val isPersistent = response.isPersistent
        val payload = response.payload
        val extra = response.extra

        val builder = ServerPushData
            .Builder(pushType, senderId, pushId, key)
            .setNotification(notification)
            .setBackground(background)
            .setSaved(isSaved)
            .setPersistent(isPersistent)
            .setPayload(payload)
            .setExtra(extra)

        // A kickout push is additionally posted as an unsaved "message received" event.
        if (pushType.equals("appKickout", ignoreCase = true)) {
            // For appKickout, a second builder is derived from the first with the event type
            // appKickoutMessageReceived and posted unsaved before the original push. A kickout
            // therefore produces two posts, with this one first.
            val kickoutBuilder = ServerPushData.Builder.withEventType(builder, "appKickoutMessageReceived")
            kickoutBuilder.setSaved(false)
            ServerPushCenter.getInstance().post(kickoutBuilder.build())
        }

        ServerPushCenter.getInstance().post(builder.build())
    }

    fun request(request: ApiRequest, callback: RequestCallback?) {
        Logger.d(TAG, "request()")

        // The transport is captured before the coroutine launches, and the callback receives this
        // captured value.
        val transport = webSocket?.transport()
        if (webSocket == null || transport == null) {
            Logger.e(
                TAG,
                "The request(${request.name}) ignored because 'webSocket' is null!!!"
            )
            return
        }

        // The request runs in a coroutine, so this method returns before the response arrives and
        // the callback is invoked later.
        CoroutineLauncher.launch("GamebaseWebSocket.request(\"${request.name}\")") {
            val sender = createRequestSender(timeoutMillis, requestDispatcher())
            // The result is two-sided: the right side carries the response and the left side
            // carries the error. Each branch below passes one side and null for the other.
            val result = sender(webSocket, request)
            try {
                when {
                    result.isRight() -> callback?.onResponse(transport, result.getOrNull(), null)
                    result.isLeft() -> callback?.onResponse(transport, null, result.leftOrNull())
                }
            } catch (t: Exception) {
                t.printStackTrace()
                Logger.w(TAG, "Exception from 'callback' of request(${request.name}): ${t.message}")
            }
        }
    }

    /** For callers that want the request back with its result. */
    fun request(request: ApiRequest, callback: ApiCallback) {
        // Adapts ApiCallback to RequestCallback by dropping the transport and passing the original
        // request back along with the response or error.
        request(request) { _, response, exception -> callback.onCallback(request, response, exception) }
    }

    fun setListener(listener: ServerPushListener?) {
        // A null listener is ignored, so the current listener cannot be cleared through this
        // method.
        if (listener != null) {
            this.listener = listener
            webSocket?.setListener(listener)
        }
    }
}
