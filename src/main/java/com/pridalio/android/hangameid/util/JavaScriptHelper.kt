package com.pridalio.android.hangameid.util

import android.net.Uri
import org.json.JSONObject

/**
 * Answers an hsp:// request of a web page: calls the page's function named in its "callback"
 * query parameter.
 */
internal object JavaScriptHelper {
    fun buildCallbackScript(uri: Uri, arguments: String): String =
        "javascript:" + uri.getQueryParameter("callback").orEmpty() + "(" + arguments + ")"

    fun formatArguments(vararg args: String?): String =
        args.joinToString(",") { JSONObject.quote(it.orEmpty()) }
}
