package com.pridalio.android.gamebase.base.preferences

import android.content.Context
import android.util.Base64
import com.pridalio.android.gamebase.crypto.PreferenceEncryptUtil
import java.security.MessageDigest

private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

/** The stored name of key: one way, so a key can be looked up but not read back. */
fun hashKey(context: Context, key: String): String =
    sha256(context.packageName + key).joinToString("") { "%02x".format(it) }

/** The app's fixed salt. */
fun deriveSalt(context: Context): String = Base64.encodeToString(sha256(context.packageName), Base64.NO_WRAP)

fun encryptValue(context: Context, value: String, salt: String): String =
    PreferenceEncryptUtil(context, salt).encrypt(value) ?: ""

/** Null when encrypted doesn't decrypt with salt. */
fun decryptValue(context: Context, encrypted: String, salt: String): String? =
    PreferenceEncryptUtil(context, salt).decrypt(encrypted)

@JvmName("decryptValueOf")
fun Context.decryptValue(encrypt: String, salt: String): String? = decryptValue(this, encrypt, salt)

/** A key stored encrypted (preferences version 1), or "" for any other key. */
fun Context.decryptKey(encrypted: String): String = decryptValue(this, encrypted, deriveSalt(this)) ?: ""
