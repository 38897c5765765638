/*
 * Produces an 11-character app hash from the package name and a signature string, and reads the
 * app's first signing signature from the package manager. getSignature uses the signing-info API
 * on Android P and later and the older signatures field before that. getAppHash passes the package
 * name and a caller-supplied signature string to computeHash. Each public method catches one
 * failure and returns null for it instead of throwing.
 */
package com.pridalio.android.hangameid.auth

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import haad.Logger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal class AppSignatureHelper {

    companion object {

        /**
         * Returns the app's first signing signature, or null if the package is not found.
         */
        @JvmStatic
        fun getSignature(context: Context): Signature? {
            return try {
                val packageManager = context.packageManager
                val packageName = context.packageName
                // Only the first signer in the array is used. A null signingInfo or signatures
                // field, or an empty array, throws instead of returning null, because only
                // NameNotFoundException is caught.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val packageInfo = packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    )
                    packageInfo.signingInfo!!.apkContentsSigners
                } else {
                    @Suppress("DEPRECATION")
                    val packageInfo = packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNATURES
                    )
                    packageInfo.signatures!!
                }[0]
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error(
                    "AppSignatureHelper",
                    "Unable to find package to obtain hash.", e
                )
                // A missing package is logged and reported as null, so callers must handle a null
                // signature.
                null
            }
        }

        /**
         * Computes the 11-character app hash from the package name and the given signature.
         * @return Application Hash
         */
        @JvmStatic
        fun getAppHash(context: Context, signature: String): String? {
            return computeHash(context.packageName, signature)
        }

        private fun computeHash(packageName: String, signature: String?): String? {
            // The package name and the signature are joined by a single space and hashed as UTF-8
            // bytes. A different separator or encoding would produce a different hash.
            val appInfo = "$packageName $signature"
            return try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
                // SHA-256 yields 32 bytes and only the first 9 are kept. Base64 turns those 9
                // bytes (72 bits) into exactly 12 characters with no padding, so the substring of
                // 11 drops the last character and keeps 66 bits.
                val hashSignature =
                    messageDigest.digest().copyOfRange(0, 9)
                // base64 encoding of a hash
                val base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
                // extract the first 11 chars
                base64Hash.substring(0, 11)
            } catch (e: NoSuchAlgorithmException) {
                Logger.error("AppSignatureHelper", "hash:NoSuchAlgorithm", e)
                // When the digest algorithm is unavailable, null is returned instead of a hash.
                null
            }
        }
    }
}
