/*
 * Holds one language's strings in the caller's map itself, not a copy, so later edits to that map
 * show in lookups.
 */
package com.pridalio.android.gamebase.strings

import com.pridalio.android.gamebase.localization.LocalizedStrings

/** A missing key gives defaultValue (""). */
internal class LocalizedStringsImpl(
    val languageCode: String,
    override val localizedStringsMap: MutableMap<String, String>,
) : LocalizedStrings {
    val defaultValue = ""

    override fun getLocalizedString(key: String): String = localizedStringsMap[key] ?: defaultValue
}
