package com.pridalio.android.hangameid.http

import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.http.HttpRequest.HttpMethod
import haad.Logger
import java.net.MalformedURLException
import java.net.URL
import java.net.UnknownHostException

/**
 *
 * This class provides functionality for sending HTTP GET and POST requests <br><br>
 *
 * You can use HttpManager as follows: <br>
 *
 * <pre>
 * try {
 * val result = HttpManager.get(url, headers, requestBody).getOrThrow()
 * //Logic for HTTP response
 * } catch (e: IxrorioException) {
 * //Error-handling logic
 * }
</pre> *
 *
 */
internal class HttpManager {

    companion object {
        /**
         * get and post differ only in the method passed; a GET sends no body, as a connection
         * can't write one without turning the GET into a POST.
         */
        suspend fun get(url: String, headers: MutableMap<String?, String?>, body: String?): Result<String> {
            return request(HttpMethod.GET, url, headers, body)
        }

        suspend fun post(url: String, headers: MutableMap<String?, String?>, body: String?): Result<String> {
            return request(HttpMethod.POST, url, headers, body)
        }

        private suspend fun request(method: HttpMethod, url: String, headers: MutableMap<String?, String?>, body: String?): Result<String> =
            try {

                HttpRequestHelper.sendRequest(HttpRequest(URL(url), method, headers = headers, body = body)).also { result ->
                    if (result.isSuccess) result.getOrNull().also {
                        Logger.verbose(TAG, "onSuccess($it)")
                        // Because also is inline, this return leaves request itself, so the
                        // failure branch below never runs for a successful result.
                        return Result.success(it!!)
                    }

                    result.exceptionOrNull()?.also {
                        Logger.warn(TAG, "onError($it)")

                        // 201 when the host could not be resolved, 9999 for any other failure
                        return Result.failure(
                            IxrorioIDException(CLASS_NAME, if (it.cause is UnknownHostException) 201 else 9999, it.toString())
                        )
                    }

                }


            } catch (e: MalformedURLException) {
                e.message?.also { Logger.error(TAG, it) }

                // Only a malformed URL string is caught here and mapped to code 203; any other
                // exception thrown inside the try reaches the caller.
                Result.failure(IxrorioIDException(CLASS_NAME, 203, e.toString()))
            }
    }
}

private const val TAG = "HttpManager"
private const val CLASS_NAME = "com.pridalio.android.hangameid.http.HttpManager"
