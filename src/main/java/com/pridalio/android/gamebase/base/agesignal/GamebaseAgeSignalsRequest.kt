package com.pridalio.android.gamebase.base.agesignal

import com.google.android.play.agesignals.AgeSignalsRequest

/**
 * A request for the user's age signals; Play's request takes no options.
 */
class GamebaseAgeSignalsRequest private constructor() {
    fun toAgeSignalsRequest(): AgeSignalsRequest = AgeSignalsRequest.builder().build()

    class Builder {
        fun build() = GamebaseAgeSignalsRequest()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
