/*
 * Sends one HTTP request described by an HttpRequest on the IO dispatcher and wraps the outcome in
 * a Result. The connection gets its timeouts, method and headers, plus a UTF-8 body on POST. Only
 * status 200 gives success with the response text. Any other status gives a ServerException
 * carrying the code and message, and an IOException gives a ConnectionException. The connection is
 * disconnected in finally on every path.
 */
package com.pridalio.android.hangameid.http

import haac.ConnectionException
import haac.ServerException
import haad.Logger
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "HttpURLConnection"
/**
 * Passed as the first argument to both exception types built below.
 */
private const val EXCEPTION_NAME = "com.pridalio.android.hangameid.http.HttpURLConnection"

internal class HttpRequestHelper {
    companion object {
        suspend fun sendRequest(
            request: HttpRequest,
        ): Result<String> = withContext(Dispatchers.IO) {
            val requestUrl: URL = request.url
            Logger.debug(TAG, "httpRequest(${request.method}, $requestUrl)")

            // Declared outside try so finally can disconnect it; stays null if openConnection
            // throws.
            var conn: HttpURLConnection? = null

            try {
                conn = (requestUrl.openConnection() as HttpURLConnection).apply {
                    connectTimeout = request.connectTimeout
                    readTimeout = request.readTimeout
                    requestMethod = request.method.value
                }
                // doOutput has to be set before outputStream is requested when the body is
                // written.
                if (request.method == HttpRequest.HttpMethod.POST) {
                    conn.apply {
                        doOutput = true
                        useCaches = false
                    }
                }
                request.headers.forEach { (key, value) ->
                    conn.setRequestProperty(key, value)
                }
                // The body is sent only on a POST and when non-null, encoded as UTF-8, and the
                // stream is closed before the response is read.
                request.body?.takeIf { request.method == HttpRequest.HttpMethod.POST }?.let { body ->
                    conn.outputStream.use { outputStream ->
                        outputStream.write(body.toByteArray(charset("UTF-8")))
                        outputStream.flush()
                    }
                    Logger.verbose(TAG, "requestBody : $body")
                }

                // Reading responseCode sends the request and waits for the reply. A connect or
                // read timeout surfaces here as an IOException and reaches the catch below.
                val responseCode: Int = conn.responseCode
                val responseMessage = conn.responseMessage

                // Only exactly 200 counts as success, so 201 or 204 take the failure branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val responseBody: String = getStringFromInputStream(BufferedInputStream(conn.inputStream))
                    Logger.verbose(TAG, responseBody)
                    return@withContext Result.success(responseBody)
                } else {
                    // errorStream can be null, giving an empty string. The error body is only
                    // logged and never placed in the exception.
                    val errorBody: String = conn.errorStream?.let { getStringFromInputStream(BufferedInputStream(it)) } ?: ""
                    Logger.warn(TAG, errorBody)
                    return@withContext Result.failure(
                        ServerException(EXCEPTION_NAME, responseCode, responseMessage),
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.warn(TAG, "IOException : ${e.message}")
                return@withContext Result.failure(ConnectionException(EXCEPTION_NAME, e))
            } finally {
                conn?.disconnect()
            }
        }

        private fun getStringFromInputStream(inputStream: InputStream): String {
            // use closes the reader; apply logs the text and returns it unchanged.
            return inputStream.bufferedReader().use { it.readText() }.apply {
                Logger.verbose(TAG, "getStringFromInputStream : $this")
            }
        }
    }
}
