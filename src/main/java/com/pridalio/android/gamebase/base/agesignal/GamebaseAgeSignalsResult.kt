package com.pridalio.android.gamebase.base.agesignal

import com.google.android.play.agesignals.AgeSignalsResult
import com.google.gson.Gson

/**
 * The user's age signals as Play reports them; the approval date is in epoch milliseconds.
 */
data class GamebaseAgeSignalsResult(
    val userStatus: Int?,
    val ageLower: Int?,
    val ageUpper: Int?,
    val mostRecentApprovalDate: Long?,
    val installId: String?
) {
    constructor(result: AgeSignalsResult) : this(
        result.userStatus(), result.ageLower(), result.ageUpper(),
        result.mostRecentApprovalDate()?.time, result.installId()
    )

    fun toJsonString(): String = Gson().toJson(this)
}
