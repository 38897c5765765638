package com.pridalio.android.hangameid.util

import android.webkit.WebView
import com.pridalio.android.hangameid.IxrorioID

/**
 * User agent of the SDK's requests: the WebView's own (or the system's) plus the SDK version.
 */
internal object UserAgentUtil {
    fun getUserAgent(webView: WebView?): String =
        (webView?.settings?.userAgentString ?: System.getProperty("http.agent").orEmpty()) +
            " IxrorioID/" + IxrorioID.getVersion()
}
