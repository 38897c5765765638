/*
 * Runs the gateway connection over OkHttpTransport. connect opens a transport to the first server
 * URL. send parks the caller's coroutine in pending under the request's transaction id and writes
 * the request as one text frame. onMessage resumes the coroutine whose id the reply carries, or
 * hands any other frame to the ServerPushListener. A transport failure or close, or close(), fails
 * all requests pending at that moment with SOCKET_ERROR. send throws until connect has set a
 * transport.
 */
package com.pridalio.android.gamebase.client

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.transport.ErrorCallback
import com.pridalio.android.gamebase.transport.Transport
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The gateway connection: sends each request as one text frame and matches the reply by its
 * transaction id; a frame that answers no request is a server push.
 */
class WebSocketClient private constructor(private val serverUrlList: List<String>) : Transport.Listener {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var serverUrlList: List<String> = emptyList()
        fun setServerUrlList(serverUrlList: List<String>) = apply { this.serverUrlList = serverUrlList }
        fun build() = WebSocketClient(serverUrlList)
    }

    private var transport: Transport? = null
    private var listener: ServerPushListener? = null
    private var connectCallback: ErrorCallback? = null
    private val pending = ConcurrentHashMap<String, Continuation<GamebaseResponse>>()

    val isConnected: Boolean
        get() = transport?.isConnected == true

    /**
     * Only the first URL of the list is tried, and an empty list makes first() throw. The callback
     * is kept to report later transport failures, not success.
     */
    fun connect(callback: ErrorCallback?) {
        connectCallback = callback
        transport = OkHttpTransport().also {
            it.setListener(this)
            it.connect(serverUrlList.first(), CONNECT_TIMEOUT_MILLIS)
        }
    }

    /**
     * disconnect clears the transport's listener first, so no onClosed arrives from it; close
     * therefore fails the pending requests itself.
     */
    fun close(callback: ErrorCallback?) {
        transport?.disconnect()
        transport = null
        failPending(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SOCKET_ERROR, "closed"))
    }

    fun transport(): Transport? = transport

    fun setListener(listener: ServerPushListener) {
        this.listener = listener
    }

    fun updateLaunchingInfo(launchingInfo: LaunchingInfo) {
        Logger.d(TAG, "launching status: ${launchingInfo.status?.code}")
    }

    /**
     * Suspends until onMessage resumes it with the reply, or failPending resumes it with an
     * exception. Cancelling the coroutine drops its pending entry, so a late reply goes to the
     * push listener.
     */
    internal suspend fun send(request: ApiRequest): GamebaseResponse {
        val transport = transport ?: throw GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR)
        return suspendCancellableCoroutine { continuation ->
            pending[request.transactionId] = continuation
            continuation.invokeOnCancellation { pending.remove(request.transactionId) }
            transport.send(request.toJsonString())
        }
    }

    override fun onOpen(transport: Transport) {
        Logger.d(TAG, "connected to ${transport.host}")
    }

    /**
     * Text that is not a JSON object is logged and dropped, never treated as a push.
     */
    override fun onMessage(transport: Transport, message: String) {
        val response = try {
            GamebaseResponse.from(message)
        } catch (e: Exception) {
            Logger.w(TAG, "Not a gateway frame: $message")
            return
        }
        // Using remove rather than get means each continuation resumes at most once; a second
        // frame with the same transaction id goes to the push listener.
        val waiting = response.transactionId?.let { pending.remove(it) }
        if (waiting != null) waiting.resume(response) else listener?.onPush(response)
    }

    override fun onFailure(transport: Transport, error: Exception) {
        val exception = GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, error)
        failPending(exception)
        connectCallback?.onFailure(transport, exception)
    }

    override fun onClosed(transport: Transport, code: Int, reason: String?) {
        failPending(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SOCKET_ERROR, "closed: $code $reason"))
    }

    private fun failPending(exception: GamebaseException) {
        // Keys are copied first, and each entry is removed before it is resumed, so a continuation
        // already taken by onMessage is not resumed a second time.
        pending.keys.toList().forEach { id -> pending.remove(id)?.resumeWithException(exception) }
    }

    companion object {
        private const val TAG = "WebSocketClient"
        private const val DOMAIN = "com.pridalio.android.gamebase.client.WebSocketClient"
        private const val CONNECT_TIMEOUT_MILLIS = 10_000L
    }
}

/** Transport over an OkHttp WebSocket; frames sent before the socket opens wait in its queue. */
internal class OkHttpTransport : Transport {
    private var listener: Transport.Listener? = null
    private var webSocket: WebSocket? = null
    private var url: String? = null
    /**
     * Volatile because OkHttp's listener callbacks set it on OkHttp's own thread, while
     * isConnected may be read from another thread.
     */
    @Volatile private var connected = false

    override fun setListener(listener: Transport.Listener) {
        this.listener = listener
    }

    override fun connect(url: String, connectTimeout: Long) {
        this.url = url
        val client = OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build()
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                connected = true
                listener?.onOpen(this@OkHttpTransport)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(this@OkHttpTransport, text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                connected = false
                // A Throwable that is not an Exception, such as an Error, is wrapped, so the
                // listener always receives an Exception.
                listener?.onFailure(this@OkHttpTransport, t as? Exception ?: Exception(t))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                connected = false
                listener?.onClosed(this@OkHttpTransport, code, reason)
            }
        })
    }

    override fun disconnect() {
        listener = null
        webSocket?.close(1000, null)
        connected = false
    }

    override fun isConnected() = connected

    override fun getSessionId(): String? = null

    override fun getHost(): String? = url

    override fun send(dataToSend: String) {
        // Before the socket opens, OkHttp queues the frame; before any connect call webSocket is
        // null and the frame is dropped without notice.
        webSocket?.send(dataToSend)
    }
}
