/*
 * Appends query strings with ? or &, encodes a URL only when decoding leaves it unchanged, and
 * joins parameters into a query string.
 */
package com.pridalio.android.gamebase.util2

import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

internal fun appendQuery(baseUrl: String, query: String?): String {
    val sanitized = if (query.isNullOrEmpty()) {
        ""
    } else if (query.startsWith("&")) {
        query.substring(1)
    } else {
        query
    }

    return try {
        val uri = URI(baseUrl)
        val isQueryIsEmpty = uri.query.isNullOrEmpty()
        if (sanitized.isEmpty()) {
            baseUrl
        } else if (isQueryIsEmpty) {
            "$baseUrl?$sanitized"
        } else {
            "$baseUrl&$sanitized"
        }
    } catch (e: Exception) {
        if (sanitized.isEmpty()) {
            baseUrl
        } else if (baseUrl.contains("?")) {
            "$baseUrl&$sanitized"
        } else {
            "$baseUrl?$sanitized"
        }
    }
}

@Throws(UnsupportedEncodingException::class)
internal fun encodeUrlIfNeeded(url: String, urlEncoding: String = "utf-8"): String {
    // A string that decodes to itself contains no escapes, so it is encoded whole and "a b"
    // becomes "a+b"; already escaped input is returned unchanged.
    return if (url == try { URLDecoder.decode(url, urlEncoding) } catch (e: IllegalArgumentException) { url }) {
        try {
            URLEncoder.encode(url, urlEncoding)
        } catch (e: Exception) {
            url
        }
    } else {
        url
    }
}

internal fun buildQueryString(paramMap: Map<String, String>?): String {
    if (paramMap.isNullOrEmpty()) {
        return ""
    }

    // Every pair starts with &, so {a=1, b=2} gives "&a=1&b=2".
    return paramMap.map {
        "&${it.key}=${it.value}"
    }.reduce { acc, item ->
        acc + item
    }
}
