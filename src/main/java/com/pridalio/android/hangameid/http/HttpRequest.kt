/*
 * Holds one HTTP call as a value (its URL, method, headers, optional body and two timeouts), with
 * shared header names and content-type strings kept in the companion.
 */
package com.pridalio.android.hangameid.http

import java.net.URL

/**
 * Both timeouts default to 60000 unless the caller passes others; headers has no default and must
 * always be given.
 */
internal data class HttpRequest(val url: URL, val method: HttpMethod, val readTimeout: Int = 60000, val connectTimeout: Int = 60000, val headers: MutableMap<String?, String?>, val body: String? = null) {
    internal companion object RequestHelper {
        const val CONTENT_TYPE_HEADER: String = "Content-Type"
        const val USER_AGENT_HEADER: String = "User-Agent"

        const val CONTENT_TYPE_FORM: String = "application/x-www-form-urlencoded"
        const val CONTENT_TYPE_JSON: String = "application/json"

    }

    enum class HttpMethod(val value: String) {
        GET("GET"),
        POST("POST")
    }

}
