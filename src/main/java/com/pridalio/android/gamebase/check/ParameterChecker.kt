package com.pridalio.android.gamebase.check

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.validation.RequiredParamValidator

/** An IdP adapter's setting check: null when the value is there, else the missing-parameter error. */
object ParameterChecker {
    fun check(value: Any?, name: String): GamebaseException? = when (value) {
        null -> RequiredParamValidator.missingParam(name)
        is CharSequence -> if (value.isEmpty()) RequiredParamValidator.missingParam(name) else null
        else -> null
    }
}
