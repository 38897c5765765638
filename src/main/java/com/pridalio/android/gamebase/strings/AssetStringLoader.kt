/*
 * Reads a whole asset file as text in the loader charset, returning null and optionally warning
 * when the file can't be opened or read.
 */
package com.pridalio.android.gamebase.strings

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.StringLoader
import java.io.BufferedReader
import java.io.InputStreamReader

class AssetStringLoader: StringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            val inputStream = context.assets.open(target)
            val result = BufferedReader(InputStreamReader(inputStream, stringLoaderCharset())).readText()
            inputStream.close()
            result
        } catch (e: Exception) {
            // Any failure, a missing file or a read error, is swallowed here, so callers only see
            // null.
            if (warnLog) Logger.w("GamebaseStringLoader", "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }
}
