package com.pridalio.android.gamebase.base.preferences.migration

import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.encryptedpreferences.EncryptedPreferences

/** Moves each version 1 entry (encrypted key) under its hashed key, leaving other entries. */
fun migrateToVersion2(context: Context) {
    val entries = PreferencesUtil.getAll().mapNotNull { (key, value) -> (value as? String)?.let { Triple(key, "", it) } }
    val preferences = EncryptedPreferences(context)
    EncryptSpecV2Migration(context, entries).forEach { (encryptedKey, key, value) ->
        PreferencesUtil.remove(encryptedKey)
        preferences.put(key, value)
    }
}
