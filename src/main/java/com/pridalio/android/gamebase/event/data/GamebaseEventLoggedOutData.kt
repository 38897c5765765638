package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/** A "loggedOut" event's data: its message and its extras (JSON text, e.g. the error). */
class GamebaseEventLoggedOutData(val message: String? = null, val extras: String? = null) : ValueObject() {
    companion object {
        @JvmStatic
        fun from(json: String?): GamebaseEventLoggedOutData? = fromJson(json, GamebaseEventLoggedOutData::class.java)
    }
}
