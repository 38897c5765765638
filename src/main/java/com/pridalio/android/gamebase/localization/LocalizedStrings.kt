package com.pridalio.android.gamebase.localization

/** The strings of one language by key. */
interface LocalizedStrings {
    val localizedStringsMap: Map<String, String>
    fun getLocalizedString(key: String): String
}
