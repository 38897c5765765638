package com.pridalio.android.gamebase.language

import android.content.Context
import java.nio.charset.Charset

/** Reads a localized-strings JSON text from one kind of source; null when it can't. */
abstract class StringLoader {
    abstract fun load(context: Context, target: String, warnLog: Boolean): String?

    protected fun stringLoaderCharset(): Charset = Charsets.UTF_8
}
