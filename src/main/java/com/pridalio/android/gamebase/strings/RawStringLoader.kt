/*
 * Reads a raw resource as text by turning the target name into a resource id in the app's package,
 * returning null with an optional warning on failure.
 */
package com.pridalio.android.gamebase.strings

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.StringLoader
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class RawStringLoader: StringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        // Drops everything from the last dot: "strings.json" becomes "strings", "a.b.json" becomes
        // "a.b", and a name with no dot is kept whole.
        val rawResourceId = target.substring(0, if (target.lastIndexOf(".") >= 0) target.lastIndexOf(".") else target.length)
        return try {
            val resources: Resources = context.resources
            // An unknown name resolves to id 0, which openRawResource rejects with an exception
            // that the catch below handles.
            val inputStream: InputStream = resources.openRawResource(resources.getIdentifier(rawResourceId, "raw", context.packageName))
            val result = BufferedReader(InputStreamReader(inputStream, stringLoaderCharset())).readText()
            inputStream.close()
            result
        } catch (e: Exception) {
            if (warnLog) Logger.w("GamebaseStringLoader", "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }

    companion object {
    }
}
