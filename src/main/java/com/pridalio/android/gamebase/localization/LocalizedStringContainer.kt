/*
 * Declares read access to localized strings grouped by language code, with lookup by language or
 * by key across languages.
 */
package com.pridalio.android.gamebase.localization

interface LocalizedStringContainer {
    val languageCodes: List<String>
    val languages: Map<String, LocalizedStrings>
    fun getLanguage(languageCode: String): LocalizedStrings
    fun getLanguageOrEmpty(languageCode: String): LocalizedStrings
    fun getValuesByKey(localizedStringKey: String): Map<String, String>
}
