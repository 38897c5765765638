/*
 * Holds localized strings keyed by lowercase language code, built from JSON text, from a ready
 * map, or by merging other containers. Every building path goes through putLanguageStrings, which
 * lowercases the code and copies any strings already stored for it before adding the new ones, so
 * codes that differ only in case end up merged. Lookups lowercase the requested code too, and a
 * missing language yields a fresh empty set that is not stored.
 */
package com.pridalio.android.gamebase.strings

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.common.getOrDefaultCompat
import com.pridalio.android.gamebase.localization.LocalizedStringContainer

internal class LocalizedStringContainerImpl : LocalizedStringContainer {
    override val languageCodes: List<String>
        get() = languages.keys.toList()
    override val languages: Map<String, LocalizedStringsImpl>

    constructor() {
        languages = emptyMap()
    }

    constructor(rawString: String) {
        // Invalid JSON, or JSON whose top level is not an object, fails inside the try and leaves
        // an empty map, so the container has no languages.
        val languagesMap = try {
            JsonUtil.fromJson(rawString, Map::class.java) as MutableMap<*, *>
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            emptyMap<String, MutableMap<String, String>>()
        }

        languages = parseLanguages(languagesMap as Map<String, MutableMap<String, String>>)
    }

    constructor(localizedKeyValueMap: Map<String, Map<String, String>>) {
        languages = parseLanguages(localizedKeyValueMap)
    }

    constructor(containers: List<LocalizedStringContainerImpl>) {
        val languagesMap = mutableMapOf<String, LocalizedStringsImpl>()
        // Later containers win: merging {EN: {a: 1}} and then {en: {a: 2, b: 3}} gives en with a =
        // 2 and b = 3.
        containers.forEach { localizedStringContainer ->
            localizedStringContainer.languages.forEach { (languageCode, languageStrings) ->
                putLanguageStrings(languagesMap, languageCode, languageStrings.localizedStringsMap)
            }
        }

        languages = languagesMap
    }

    override fun getValuesByKey(localizedStringKey: String): Map<String, String> {
        val valuesWithLocalizedString = mutableMapOf<String, String>()

        languages.forEach { (languageCode, languageString) ->
            if (languageString.getLocalizedString(localizedStringKey) != languageString.defaultValue) {
                valuesWithLocalizedString[languageCode] = languageString.getLocalizedString(localizedStringKey)
            }
        }

        return valuesWithLocalizedString
    }

    override fun getLanguage(languageCode: String): LocalizedStringsImpl {
        return getLanguageOrEmpty(languageCode.lowercase())
    }

    override fun getLanguageOrEmpty(languageCode: String): LocalizedStringsImpl {
        return languages[languageCode.lowercase()] ?: LocalizedStringsImpl(languageCode.lowercase(), mutableMapOf())
    }

    fun hasLanguage(languageCode: String): Boolean {
        return languages[languageCode.lowercase()] != null
    }

    private fun putLanguageStrings(
        languagesMap: MutableMap<String, LocalizedStringsImpl>,
        languageCode: String,
        localizedStringsMap: Map<String, String>
    ) {
        val lowerCaseLanguageCode = languageCode.lowercase()
        // Copying the stored map before putAll lets new keys overwrite old ones without editing
        // the earlier map in place.
        val localizedStrings: MutableMap<String, String> =
            languagesMap.getOrDefaultCompat(lowerCaseLanguageCode, null)?.localizedStringsMap?.toMutableMap()
                ?: mutableMapOf()
        localizedStrings.putAll(localizedStringsMap)
        languagesMap[lowerCaseLanguageCode] = LocalizedStringsImpl(lowerCaseLanguageCode, localizedStrings)
    }

    private fun parseLanguages(localizedKeyValueMap: Map<String, Map<String, String>>): MutableMap<String, LocalizedStringsImpl> {
        val languagesMap = mutableMapOf<String, LocalizedStringsImpl>()
        localizedKeyValueMap.forEach { (languageCode, localizedStringsMap) ->
            putLanguageStrings(languagesMap, languageCode.lowercase(), localizedStringsMap)
        }

        return languagesMap
    }

    companion object {
        private const val TAG = "GamebaseLocalizedStringContainer"
    }
}
