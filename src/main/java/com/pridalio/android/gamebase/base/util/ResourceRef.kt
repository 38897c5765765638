/*
 * Typed lookup requests and results shared by the manifest and resource readers: name is the key
 * to find, type is the Android resource type ("string" or "bool"), and MissingResourceRef.EMPTY
 * marks a failed lookup.
 */
package com.pridalio.android.gamebase.base.util

sealed class ResourceRef(
    val name: String,
    val type: String,
) {
    // 값을 찾지 못했을 때 반환되는 빈 참조
    class MissingResourceRef private constructor() : ResourceRef("", "") {

        companion object {
            val EMPTY = MissingResourceRef()
        }
    }

    class StringResourceRef(name: String, val value: String = "") : ResourceRef(name, "string")

    class BooleanResourceRef(name: String, val value: Boolean = false) : ResourceRef(name, "bool")
}
