/*
 * Returns the digits of the first bracketed number in a message, or null.
 */
package com.pridalio.android.hangameid.util

private const val GROUP_REGEX = "\\[(\\d+)]"

/**
 * 括号解析
 *
 */
internal fun extractBracketNumber(message: String): String? {
    val result: MatchResult? = Regex(GROUP_REGEX).find(message)
    // For example "error [42] occurred" gives "42".
    return result?.groupValues?.getOrNull(1)
}
