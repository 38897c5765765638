// Interim: the preferences and AESCipher call these; their real file GamebaseInternalReportKt.kt
// (logger and internal reports issue) can't compile yet. Delete this file when that one joins.
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

internal fun reportFuncError(funcName: String?, errorLog: String? = null, gbException: GamebaseException? = null) {
    Logger.w("InternalReport", "$funcName: ${errorLog ?: gbException}")
}

internal fun logError(errorLog: String) {
    Logger.w("InternalReport", errorLog)
}
