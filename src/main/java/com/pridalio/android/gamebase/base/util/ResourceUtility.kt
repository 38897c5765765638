/*
 * Reads string and boolean values from the app's Android resources by name. resolveResourceValue
 * turns the ResourceRef's name and type into a resource id in the app's own package, then loads
 * the value into a new typed ref. It returns MissingResourceRef.EMPTY when no id exists or loading
 * throws Resources.NotFoundException. getString and getBoolean wrap it the same way as the
 * manifest helpers: the value with a null error, or the default with a GamebaseError. Warnings are
 * logged only when showErrorLog is true.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * The type argument comes from ResourceRef.type, so a string ref searches string resources and a
 * bool ref searches bool resources.
 */
private val getResourceId: (Context, String, String) -> Int = { context, key, type ->
    context.resources.getIdentifier(key, type, context.packageName)
}

private val getStringFromResources: (Context, Int) -> String = { context, resId ->
    context.resources.getString(resId)
}

private val getBooleanFromResources: (Context, Int) -> Boolean = { context, resId ->
    context.resources.getBoolean(resId)
}

private val errorLog: (String) -> String = { key ->
    "Could not found \"$key\" in resource."
}

private fun String.logResourceWarning(showErrorLog: Boolean) {
    if (showErrorLog) {
        Logger.w("ResourceUtility", errorLog(this))
    }
}

fun <T : ResourceRef> resolveResourceValue(context: Context, res: T, showErrorLog: Boolean = true): ResourceRef {
    val key = res.name
    val value = getResourceId(context, key, res.type)

    // getIdentifier returns 0 when nothing matches, so the lookup stops here before any Resources
    // read.
    if (value == 0) {
        key.logResourceWarning(showErrorLog)
        return ResourceRef.MissingResourceRef.EMPTY
    }

    return try {
        when (res) {
            is ResourceRef.StringResourceRef -> {
                ResourceRef.StringResourceRef(key, getStringFromResources(context, value))
            }

            is ResourceRef.BooleanResourceRef -> {
                ResourceRef.BooleanResourceRef(key, getBooleanFromResources(context, value))
            }

            else -> {
                key.logResourceWarning(showErrorLog)
                res
            }
        }
    } catch (e: Resources.NotFoundException) {
        if (showErrorLog) {
            e.printStackTrace()
        }

        key.logResourceWarning(showErrorLog)
        ResourceRef.MissingResourceRef.EMPTY
    }
}

fun getString(
    context: Context,
    key: String,
    defaultValue: String?,
    showErrorLog: Boolean = true
): Pair<String?, GamebaseException?> {
    val value = (resolveResourceValue(context, ResourceRef.StringResourceRef(key), showErrorLog) as? ResourceRef.StringResourceRef)?.value
    // A resource that exists but holds a blank string still yields defaultValue and an error, just
    // like a missing one.
    return if (value.isNullOrBlank()) {
        key.logResourceWarning(showErrorLog)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ResourceUtility",
            3,
            errorLog(key)
        )
    } else {
        value to null
    }
}

fun getBoolean(
    context: Context,
    key: String,
    defaultValue: Boolean,
    showErrorLog: Boolean = true
): Pair<Boolean, GamebaseException?> {
    val value = (resolveResourceValue(context, ResourceRef.BooleanResourceRef(key), showErrorLog) as? ResourceRef.BooleanResourceRef)?.value
    // null here means resolveResourceValue returned EMPTY, since the safe cast to
    // BooleanResourceRef fails for it.
    return if (value == null) {
        key.logResourceWarning(showErrorLog)
        defaultValue to GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.util.ResourceUtility",
            3,
            errorLog(key)
        )
    } else {
        value to null
    }
}
