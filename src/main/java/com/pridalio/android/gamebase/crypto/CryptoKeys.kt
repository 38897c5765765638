package com.pridalio.android.gamebase.crypto

import android.util.Base64
import java.security.Key
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** Text form of a key (Base64 of its bytes), used as the password of [CryptoKeys.derive]. */
internal class KeyEncoder(private val key: SecretKey, @Suppress("unused") algorithm: String) {
    fun encode(): String = Base64.encodeToString(key.encoded, Base64.NO_WRAP)
}

internal object CryptoKeys {
    /** A 256-bit AES key from the password chars and the salt (PBKDF2). */
    fun derive(key: CharArray?, salt: ByteArray?): Key {
        val spec = PBEKeySpec(key, salt, 1000, 256)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(bytes, "AES")
    }
}
