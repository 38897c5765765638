/*
 * Turns Play's age signals task into one callback. On success, Play's response is wrapped with a
 * null exception. On failure, the result is null and the exception is UNKNOWN_ERROR in this
 * class's domain. The call returns at once; the callback runs later, on the thread the task's
 * listeners use.
 */
package com.pridalio.android.gamebase.agesignal

import com.google.android.play.agesignals.AgeSignalsManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult

/**
 * Asks Play for the user's age signals; Play's failure comes back as the exception's cause.
 */
class GamebaseAgeSignalCheck(private val ageSignalsManager: AgeSignalsManager) {
    fun checkAgeSignals(
        request: GamebaseAgeSignalsRequest,
        callback: (GamebaseAgeSignalsResult?, GamebaseException?) -> Unit
    ) {
        // Only one of the two listeners fires for a finished task, so the callback runs at most
        // once.
        ageSignalsManager.checkAgeSignals(request.toAgeSignalsRequest())
            .addOnSuccessListener { callback(GamebaseAgeSignalsResult(it), null) }
            .addOnFailureListener {
                callback(null, GamebaseException(DOMAIN, GamebaseError.UNKNOWN_ERROR, it))
            }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck"
    }
}
