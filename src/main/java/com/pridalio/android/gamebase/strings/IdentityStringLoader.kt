/*
 * Treats the target itself as the loaded text, so a raw string passes through unchanged.
 */
package com.pridalio.android.gamebase.strings

import android.content.Context
import com.pridalio.android.gamebase.language.StringLoader

object IdentityStringLoader: StringLoader() {
    override fun load(context: Context, target: String, warnLog: Boolean): String {
        return target
    }
}
