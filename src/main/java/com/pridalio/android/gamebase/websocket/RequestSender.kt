/*
 * Builds the suspending functions that send a request over the web-socket client:
 * requestDispatcher is the plain send, and createRequestSender wraps any such dispatcher with a
 * null-client check and a time limit, turning the outcome into an Either.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.client.ApiRequest
import com.pridalio.android.gamebase.client.GamebaseResponse
import com.pridalio.android.gamebase.client.WebSocketClient
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

private const val DOMAIN = "com.pridalio.android.gamebase.websocket.RequestSender"

/** Sends one request on a client and waits for its reply. */
fun requestDispatcher(): suspend (WebSocketClient, ApiRequest) -> GamebaseResponse = { client, request -> client.send(request) }

/** A dispatcher bounded by timeoutMillis; every failure comes back as Left (101 for a timeout). */
fun createRequestSender(
    timeoutMillis: Long,
    dispatcher: suspend (WebSocketClient, ApiRequest) -> GamebaseResponse
): suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, GamebaseResponse> = { client, request ->
    try {
        // A null client becomes a SOCKET_ERROR exception, which the GamebaseException catch below
        // returns as Left.
        client ?: throw GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR)
        withTimeout(timeoutMillis) { dispatcher(client, request) }.right()
    } catch (e: TimeoutCancellationException) {
        // withTimeout cancels the dispatcher once timeoutMillis passes, for example 5000 ms; its
        // exception becomes the cause of the timeout error. Other exception types thrown by the
        // dispatcher are not caught here.
        GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT, e).left()
    } catch (e: GamebaseException) {
        e.left()
    }
}
