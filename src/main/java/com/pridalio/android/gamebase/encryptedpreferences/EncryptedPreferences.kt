package com.pridalio.android.gamebase.encryptedpreferences

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.decryptValue
import com.pridalio.android.gamebase.base.preferences.deriveSalt
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.hashKey
import com.pridalio.android.gamebase.logError
import com.pridalio.android.gamebase.reportFuncError

/**
 * Encrypt shared SharedPreferences value.
 */
internal class EncryptedPreferences(val context: Context) {
    /**
     * The salt is derived once per instance on first use and reused for every encrypt and decrypt.
     */
    private var cachedSalt: String? = null

    /**
     * SharedPreferences에 Key가 있는 지 체크.
     *
     * @param key 저장된 Data의 Key.
     *
     * @return Key에 Data가 있으면 true, 없으면 false.
     */
    fun contains(key: String): Boolean {
        // Stored keys are hashed, so lookups and removals must hash the same way.
        val encryptedKey = hashKey(context, key)
        return PreferencesUtil.contains(encryptedKey)
    }

    /**
     * SharedPreferences에 저장된 Data를 복호화 하여 가져옴.
     *
     * @param key Data의 Key.
     * @param default 복호화를 실패하거나 Data가 없는 경우 return 할 Default Value.
     *
     * @return Encrypt된 Data를 Decrypt 하여 가져옴. 가져오는 데 실패할 경우 default Return.
     */
    fun get(key: String, default: String?): String? {
        val encryptedKey = hashKey(context, key)
        if (PreferencesUtil.contains(encryptedKey)) {
            val encrypted = PreferencesUtil.getString(encryptedKey, null) ?: return default
            val decrypted = decryptValue(context, encrypted, getSalt(context)) ?: return default

            // A decrypted value holding the Unicode replacement character is treated as corrupt:
            // the entry is deleted and the default is returned.
            for (broken in listOf("\ufffd", "\ufffd")) {
                if (decrypted.contains(broken)) {
                    remove(key)
                    val message = "getAndDecrypt($key) has broken character : $decrypted"
                    Logger.e("PreferenceEncryptUtilV2", message)
                    logError(message)
                    return default
                }
            }
            return decrypted
        }
        return default
    }

    /**
     * Data를 암호화 하여 SharedPreferences에 저장.
     *
     * @param key Data의 Key.
     * @param value 저장할 Data Value.
     */
    @Synchronized
    fun put(key: String, value: String) {
        // The method is synchronized so the write, read-back and retry of one put are not
        // interleaved with another put.
        val encryptedKey = hashKey(context, key)
        val encrypted = encryptValue(context, value, getSalt(context))
        PreferencesUtil.putString(encryptedKey, encrypted)

        val decrypted = get(key, null)
        // The value is read back to confirm it round-trips. On a second mismatch the entry is
        // removed and the error is reported, not thrown, so the caller sees no failure and later
        // gets return the default.
        if (value != decrypted) {
            // 최초 저장 결과가 일치하지 않으면 1회에 한해 다시 저장하고, 그래도 일치하지 않으면 오류를 보고
            PreferencesUtil.putString(hashKey(context, key), encryptValue(context, value, getSalt(context)))
            val lastDecrypted = get(key, null)
            if (value != lastDecrypted) {
                remove(key)
                val errorMessage = "encryptAndPut($key) != decrypted result."
                val exception = GamebaseException(
                    "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                    33,
                    errorMessage
                )
                Logger.e("PreferenceEncryptUtilV2", "Exception from encryptAndPut().")
                reportFuncError("PreferenceEncryptUtilV2.encryptAndPut", null, exception)
            }
        }
    }

    /**
     * Encrypt 할 때 사용하는 Salt값을 가져옴.
     *
     * @param[context] [Context] 컨텍스트
     * @return salt 값.
     */
    fun getSalt(context: Context): String = cachedSalt ?: deriveSalt(context).also { cachedSalt = it }

    /**
     * SharedPreferences에서 Key의 Data를 삭제.
     *
     * @param key 저장된 Data의 Key.
     */
    fun remove(key: String) {
        PreferencesUtil.remove(hashKey(context, key))
    }
}
