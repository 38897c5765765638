package com.pridalio.android.gamebase.toastlogger.data

import com.google.gson.Gson

/** A filter that held a log back; its text is its JSON. */
class LogFilter(val name: String?) {
    override fun toString(): String = Gson().toJson(this)
}
