/*
 * Downloads the text at a URL with a blocking OkHttp call, so callers should run it off Android's
 * main thread; a non-2xx status, a bad URL or an I/O error gives null and an optional warning.
 */
package com.pridalio.android.gamebase.strings

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.StringLoader
import okhttp3.OkHttpClient
import okhttp3.Request

class NetworkStringLoader: StringLoader() {
    private val httpClient = OkHttpClient.Builder().build()

    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            val request = Request.Builder().url(target).build()
            val response = httpClient.newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                if (warnLog) Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
                null
            } else {
                // A successful response with no body yields null; otherwise the whole body is read
                // as a string.
                response.body?.string()
            }
        } catch (e: Exception) {
            if (warnLog) Logger.w("GamebaseStringLoader", "Could not load resource file via network.")
            null
        }
    }
}
