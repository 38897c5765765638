/*
 * Decrypts stored preference entries during a migration. Each input triple supplies an encrypted
 * key (first) and an encrypted value (third); the middle element is ignored. Both are decrypted
 * through the Context extensions, the value with the salt held by EncryptedPreferences. The result
 * keeps the encrypted key beside the decrypted pair, so the caller can find the original entry.
 */
package com.pridalio.android.gamebase.base.preferences.migration

import android.content.Context
import com.pridalio.android.gamebase.base.preferences.decryptKey
import com.pridalio.android.gamebase.base.preferences.decryptValue
import com.pridalio.android.gamebase.encryptedpreferences.EncryptedPreferences

internal object EncryptSpecV2Migration : (
    Context,
    List<Triple<String, String, String>>
) -> List<Triple<String, String, String>> {

    override fun invoke(
        context: Context,
        triples: List<Triple<String, String, String>>
    ): List<Triple<String, String, String>> {
        val encryptedPreferences = EncryptedPreferences(context = context)
        val result = ArrayList<Triple<String, String, String>>()

        triples.forEach { (encryptedKey, _, encryptedValue) ->
            val decryptKey = context.decryptKey(encryptedKey)
            val decryptValue = context.decryptValue(
                encrypt = encryptedValue,
                salt = encryptedPreferences.getSalt(context)
            )

            // An entry whose key decrypts to empty, or whose value decrypts to null or empty, adds
            // nothing, so one bad entry is skipped without stopping the rest.
            result.addAll(
                if (decryptKey.isEmpty() || decryptValue.isNullOrEmpty()) {
                    emptyList()
                } else {
                    listOf(
                        Triple(
                            encryptedKey,
                            decryptKey,
                            decryptValue
                        )
                    )
                }
            )
        }

        return result
    }
}
