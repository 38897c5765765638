/*
 * Wraps GamebaseError.isSuccess as its negation, for a possibly null exception.
 */
package com.pridalio.android.gamebase.error

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object ErrorUtil {
    fun isError(exception: GamebaseException?) = !GamebaseError.isSuccess(exception)
}
