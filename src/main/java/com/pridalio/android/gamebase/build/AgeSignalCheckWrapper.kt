/*
 * Exposes a static entry point that checks age signals through the Play age signals library. It
 * validates its three arguments in a fixed order and reports a missing context or request to the
 * callback as a GamebaseException with code 3. It then builds a manager from the application
 * context and hands it to GamebaseAgeSignalCheck. That check's result and exception are passed
 * back to the caller's callback unchanged.
 */
package com.pridalio.android.gamebase.build

import android.content.Context
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.agesignal.GamebaseAgeSignalCheck
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult
import com.pridalio.android.gamebase.base.log.Logger

class AgeSignalCheckWrapper {
    companion object {
        @JvmStatic
        @JvmName("checkAgeSignals")
        fun checkAgeSignals(
            context: Context?,
            request: GamebaseAgeSignalsRequest?,
            gamebaseDataCallback: GamebaseDataCallback<GamebaseAgeSignalsResult>?
        ) {
            Logger.d("GamebaseCoreAgeSignalStaticWrapper", "checkAgeSignals() called from public API")

            // The checks run context first, then request, then callback, so when both context and
            // request are null only the context error is reported.
            if (context == null) {
                Logger.e(
                    "GamebaseCoreAgeSignalStaticWrapper",
                    "checkAgeSignals() : context should not be null"
                )
                // The cast fixes the generic type of the null result. Because of the safe call, a
                // null callback receives nothing at all.
                gamebaseDataCallback?.onCallback(
                    null as GamebaseAgeSignalsResult?,
                    GamebaseException(
                        "com.pridalio.android.gamebase.GamebaseCoreAgeSignalStaticWrapper",
                        3,
                        "checkAgeSignals() : context should not be null"
                    )
                )
                return
            }

            if (request == null) {
                Logger.e(
                    "GamebaseCoreAgeSignalStaticWrapper",
                    "checkAgeSignals() : request should not be null"
                )
                gamebaseDataCallback?.onCallback(
                    null as GamebaseAgeSignalsResult?,
                    GamebaseException(
                        "com.pridalio.android.gamebase.GamebaseCoreAgeSignalStaticWrapper",
                        3,
                        "checkAgeSignals() : request should not be null"
                    )
                )
                return
            }

            // With no callback there is nowhere to deliver a result, so the check is skipped and
            // only a log line is written.
            if (gamebaseDataCallback == null) {
                Logger.e(
                    "GamebaseCoreAgeSignalStaticWrapper",
                    "checkAgeSignals() : callback should not be null"
                )
                return
            }

            // The manager is built from the app-wide application context rather than from whatever
            // context the caller passed in.
            val ageSignalsManager = AgeSignalsManagerFactory.create(context.applicationContext)
            val ageSignalCheck = GamebaseAgeSignalCheck(ageSignalsManager)
            ageSignalCheck.checkAgeSignals(request) { result, exception ->
                dispatchResult(gamebaseDataCallback, result, exception)
            }
        }

        /**
         * Result and exception are forwarded exactly as GamebaseAgeSignalCheck delivered them, on
         * whichever thread its callback runs.
         */
        private fun dispatchResult(
            gamebaseDataCallback: GamebaseDataCallback<GamebaseAgeSignalsResult>,
            result: GamebaseAgeSignalsResult?,
            exception: GamebaseException?
        ) {
            gamebaseDataCallback.onCallback(result, exception)
        }
    }
}
