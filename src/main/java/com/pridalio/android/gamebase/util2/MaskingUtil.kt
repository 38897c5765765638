/*
 * Masks the values of sensitive keys: a non-null value becomes "...", an empty string stays empty,
 * and null stays null. A Map value is masked one level deep only.
 */
package com.pridalio.android.gamebase.util2

import com.pridalio.android.gamebase.base.log.Logger

private fun Any?.maskValue(): Any? {
    return this?.let {
        if (it is String && it.isEmpty()) {
            ""
        } else {
            "..."
        }
    }
}

// 민감한 값인지 검사하고 마스킹 처리
internal fun maskValue(key: String?, value: Any?, sensitiveFieldSet: Set<String>): Any? {
    if (sensitiveFieldSet.contains(key)) {
        return value.maskValue()
    }

    if (value is Map<*, *>) {
        return try {
            value.maskMap(sensitiveFieldSet)
        } catch (e: Exception) {
            // If masking the map throws, the original unmasked value is returned.
            Logger.d("MaskingUtil", e.toString())
            value
        }
    }
    return value
}

// Map 요소를 조회하며 민감한 키의 값들을 마스킹 처리
private fun Map<*, *>.maskMap(sensitiveFieldSet: Set<String>): Map<*, *> {
    return this.mapValues { (key, value) ->
        if (sensitiveFieldSet.contains(key)) {
            value.maskValue()
        } else {
            value
        }
    }
}
