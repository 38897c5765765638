package com.pridalio.android.gamebase.util

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts a server body: Base64 of a 16-byte IV followed by AES/CBC/PKCS5Padding ciphertext, keyed
 * by the SHA-256 of key. Null when it doesn't decrypt.
 */
fun decrypt(data: String, key: String): String? = try {
    val bytes = Base64.decode(data, Base64.NO_WRAP)
    val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")
    Cipher.getInstance("AES/CBC/PKCS5Padding").run {
        init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(bytes, 0, 16))
        String(doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
} catch (e: Exception) {
    null
}
