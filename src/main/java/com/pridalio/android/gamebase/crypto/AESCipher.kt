/*
 * Encrypts a string into the form "encrypted]iv]salt" and decrypts that form back, using one
 * Cipher built from the given transformation. The constructor hashes the password with SHA-256
 * into an AES key, and KeyEncoder turns that key into stored characters. Each call then combines
 * those characters with a per-message salt through CryptoKeys.derive. encrypt creates a fresh IV
 * and salt, then runs its result back through decrypt before returning it. Any mismatch or invalid
 * UTF-8 is logged, reported and thrown as a GamebaseException. Both methods re-initialize the same
 * Cipher instance, so every call changes its mode.
 */
package com.pridalio.android.gamebase.crypto

import android.util.Base64
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.reportFuncError
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A utility class that encrypts or decrypts a string.
 */
internal class AESCipher constructor(password: String, transformation: String) {
    /**
     * Shared by encrypt and decrypt, and each sets its own mode with cipher.init right before
     * doFinal, so no mode carries over between calls.
     */
    private val cipher: Cipher
    /**
     * Null when deriveKey fails, and it is then passed unchanged to CryptoKeys.derive.
     */
    private val key: CharArray?
    private var iv: ByteArray? = null
    /**
     * Holds only the salt of the latest encrypt call, and decrypt reads the salt from its input
     * instead.
     */
    private var salt: ByteArray? = null

    init {
        cipher = Cipher.getInstance(transformation)
        // SHA-256 yields 32 bytes whatever the password length, and those bytes are wrapped as an
        // AES key before KeyEncoder encodes them.
        key = deriveKey(password, "AES")?.let { KeyEncoder(it, "AES").encode() }?.toCharArray()
    }

    /**
     * Encrypt message.
     * The result has the form "encrypted]iv]salt", each part Base64 encoded.
     *
     * @param[text] message to encode
     */
    @Throws(Exception::class)
    fun encrypt(text: String): String {
        val random = SecureRandom()
        // The IV length follows the transformation's block size, which is 16 bytes for AES.
        iv = ByteArray(cipher.blockSize)
        random.nextBytes(iv)

        // A fresh random salt on each call means the same text encrypts to a different string each
        // time.
        salt = ByteArray(8)
        random.nextBytes(salt)

        val ivSpec = IvParameterSpec(iv)
        val secKey = CryptoKeys.derive(key, salt)
        cipher.init(Cipher.ENCRYPT_MODE, secKey, ivSpec)
        val encrypted = cipher.doFinal(text.toByteArray(charset("UTF-8")))

        // NO_PADDING and NO_WRAP keep "=" and newlines out of each part, and decrypt's
        // Base64.DEFAULT still accepts the unpadded text.
        val encodedEncrypted = Base64.encodeToString(encrypted, Base64.NO_PADDING or Base64.NO_WRAP)
        val encodedIv = Base64.encodeToString(iv, Base64.NO_PADDING or Base64.NO_WRAP)
        val encodedSalt = Base64.encodeToString(salt, Base64.NO_PADDING or Base64.NO_WRAP)

        val result = "$encodedEncrypted]$encodedIv]$encodedSalt"

        // Round-trips the result before handing it out, so a result that can't be read back is
        // thrown here instead of being stored.
        val decrypted = decrypt(result)
        if (decrypted != text) {
            val message = "EncryptedResult '$text' != 'decrypt($decrypted)'"
            GamebaseException("com.pridalio.android.gamebase.base.crypto.AESCipher", GamebaseError.ANDROID_PREFERENCES_ENCRYPTION_ERROR, message).also {
                Logger.e("AESCipher", "Exception from encrypt : $message")
                reportFuncError("AESCipher.encrypt", null, it)
                throw it
            }
        }

        return result
    }

    /**
     * Decrypt a message made by [encrypt].
     * The decoded text is also checked against Kotlin's strict UTF-8 decoding.
     *
     * @param[encryptedString] "encrypted]iv]salt" string
     * @return decrypted message, or null if the input has fewer than three parts
     */
    @Throws(Exception::class)
    fun decrypt(encryptedString: String): String? {
        // Base64 output never contains "]", so encrypt's output splits into exactly three parts,
        // and any parts after the third are ignored.
        val encryptedSplit = encryptedString.split("]")
        if (encryptedSplit.size < 3) return null

        val encrypted = Base64.decode(encryptedSplit[0], Base64.DEFAULT)
        val encryptedIv = Base64.decode(encryptedSplit[1], Base64.DEFAULT)
        val encryptedSalt = Base64.decode(encryptedSplit[2], Base64.DEFAULT)

        val ivSpec = IvParameterSpec(encryptedIv)
        val secKey = CryptoKeys.derive(key, encryptedSalt)
        cipher.init(Cipher.DECRYPT_MODE, secKey, ivSpec)
        val decryptedByte = cipher.doFinal(encrypted)
        // This decoding silently swaps malformed bytes for U+FFFD, so on its own it would hide a
        // bad key or corrupt data.
        val retVal = decryptedByte.toString(charset("UTF-8"))
        val retVal2 = try {
            // Strict decoding throws on any malformed sequence, so undecodable bytes raise a
            // GamebaseException instead of returning replacement characters.
            decryptedByte.decodeToString(throwOnInvalidSequence = true)
        } catch (e: Exception) {
            val message = "decryptedByte($encryptedString) has wrong character. decrypted result : $retVal"
            val exception = GamebaseException("com.pridalio.android.gamebase.base.crypto.AESCipher", GamebaseError.ANDROID_PREFERENCES_ENCRYPTION_ERROR, message, e)
            Logger.e("AESCipher", "Exception from decrypt : $message")
            reportFuncError("AESCipher.decrypt", null, exception)
            throw exception
        }
        // Both decodings succeeded, so a difference between them is treated as the same error.
        if (retVal != retVal2) {
            val message = "Decoding result is not same with Kotlin converting. '$retVal' != '$retVal2'"
            GamebaseException("com.pridalio.android.gamebase.base.crypto.AESCipher", GamebaseError.ANDROID_PREFERENCES_ENCRYPTION_ERROR, message).also {
                Logger.e("AESCipher", "Exception from decrypt : $message")
                reportFuncError("AESCipher.decrypt", null, it)
                throw it
            }
        }

        return retVal
    }

    companion object {
        /**
         * Returns null instead of throwing, after printing the stack trace.
         */
        private fun deriveKey(password: String, algorithm: String): SecretKey? {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(password.toByteArray())
                val bytes = digest.digest()
                return SecretKeySpec(bytes, algorithm)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
