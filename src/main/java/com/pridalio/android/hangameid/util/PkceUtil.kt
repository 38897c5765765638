/*
 * Produces the two values of a PKCE exchange: a random code verifier and its SHA-256 code
 * challenge. Both are URL-safe base64 with no padding or line breaks. The challenge depends only
 * on the verifier string passed in, so the same verifier always yields the same challenge.
 */
package com.pridalio.android.hangameid.util

import android.util.Base64
import haad.Logger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

private const val TAG = "PKCEUtil"

class PkceUtil {

    companion object PkceHelper {
        /**
         * PKCE 방식을 사용하기 위하여 code verifier 를 생성
         */
        fun generateCodeVerifier(): String {
            val random = SecureRandom()
            // 32 random bytes encode to 43 characters, because 256 bits at 6 bits per character
            // round up to 43 once padding is removed.
            val bytes = ByteArray(32)
            random.nextBytes(bytes)
            return Base64.encodeToString(
                bytes,
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            )
        }

        /**
         * PKCE 방식으로 hashing 된 code challenge 값 생성
         *
         * @return code challenge, 생성에 실패하는 경우 null 을 반환
         */
        fun createCodeChallenge(verifier: String): String? {
            try {
                // The verifier is hashed as US-ASCII bytes. Any non-ASCII character would be
                // replaced, but the base64url alphabet is entirely ASCII.
                val charset: Charset = Charset.forName("US-ASCII")
                val bytes = verifier.toByteArray(charset)

                val messageDigest = MessageDigest.getInstance("SHA-256")
                messageDigest.update(bytes, 0, bytes.size)
                // A SHA-256 digest is always 32 bytes, so the challenge is also 43 characters
                // long.
                val digest = messageDigest.digest()

                return Base64.encodeToString(
                    digest,
                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                Logger.warn(TAG, "Exception from createCodeChallenge() : $e.message")

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                Logger.warn(TAG, "Exception from createCodeChallenge() : $e.message")
            }
            // This is reached only after one of the two exceptions is caught, so callers must
            // handle a null challenge.
            return null
        }
    }
}
