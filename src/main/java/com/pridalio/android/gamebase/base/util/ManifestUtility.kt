/*
 * Reads string and boolean values from the application's manifest meta-data. resolveManifestValue
 * looks up the ResourceRef's name in the meta-data bundle and returns a new typed ref carrying the
 * value, or MissingResourceRef.EMPTY when the key is absent or reading throws. getManifestString
 * and getManifestBoolean wrap it and return either the value with a null error, or the caller's
 * default paired with a GamebaseError. Warnings go to Logger only when showErrorLog is true.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util2.getApplicationInfoCompat

/**
 * The same text is used for the logged warning and for the message appended to the returned error.
 */
private val errorLog: (String) -> String = { key ->
    "Could not found \"$key\" in manifest."
}

fun <T : ResourceRef> resolveManifestValue(context: Context, res: T, showErrorLog: Boolean = true): ResourceRef {
    val key = res.name
    return try {
        val metaData = context.readMetaData()
        when {
            // Presence is checked first because Bundle.getBoolean returns false for a missing key,
            // which could not be told apart from a real false.
            !metaData.containsKey(key) -> {
                key.logManifestWarning(showErrorLog)
                ResourceRef.MissingResourceRef.EMPTY
            }

            res is ResourceRef.StringResourceRef -> {
                // If the key maps to a non-string value, getString yields null; it becomes an
                // empty string, which getManifestString then treats as missing.
                ResourceRef.StringResourceRef(key, metaData.getString(key) ?: "")
            }

            res is ResourceRef.BooleanResourceRef -> {
                ResourceRef.BooleanResourceRef(key, metaData.getBoolean(key))
            }

            else -> {
                key.logManifestWarning(showErrorLog)
                res
            }
        }
    } catch (e: Exception) {
        if (showErrorLog) {
            e.printStackTrace()
        }

        key.logManifestWarning(showErrorLog)
        ResourceRef.MissingResourceRef.EMPTY
    }
}

fun getManifestString(
    context: Context,
    key: String,
    defaultValue: String?,
    showErrorLog: Boolean = true
): Pair<String?, GamebaseException?> {
    val value = (resolveManifestValue(context, ResourceRef.StringResourceRef(key), showErrorLog) as? ResourceRef.StringResourceRef)?.value
    // Blank counts as missing, so a key set to whitespace still returns defaultValue together with
    // an error.
    return if (value.isNullOrBlank()) {
        key.logManifestWarning(showErrorLog)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ManifestUtility",
            3,
            errorLog(key)
        )
    } else {
        value to null
    }
}

fun getManifestBoolean(
    context: Context,
    key: String,
    defaultValue: Boolean,
    showErrorLog: Boolean = true
): Pair<Boolean, GamebaseException?> {
    val value = (resolveManifestValue(context, ResourceRef.BooleanResourceRef(key), showErrorLog) as? ResourceRef.BooleanResourceRef)?.value
    // value is null only when resolution returned EMPTY, because the safe cast to
    // BooleanResourceRef then fails.
    return if (value == null) {
        key.logManifestWarning(showErrorLog)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ManifestUtility",
            3,
            errorLog(key)
        )
    } else {
        value to null
    }
}

private fun String.logManifestWarning(showErrorLog: Boolean) {
    if (showErrorLog) {
        Logger.w("ManifestUtility", errorLog(this))
    }
}

/**
 * GET_META_DATA is required, otherwise the returned ApplicationInfo carries no meta-data bundle.
 */
private fun Context.readMetaData(): Bundle {
    return packageManager.getApplicationInfoCompat(
        packageName,
        PackageManager.GET_META_DATA
    ).metaData
}
