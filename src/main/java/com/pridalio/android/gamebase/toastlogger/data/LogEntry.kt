package com.pridalio.android.gamebase.toastlogger.data

import com.google.gson.Gson
import com.cynovio.android.logger.LogEntry as CloudLogEntry

/** A log of the game's logger; its text is its JSON, as the engine receives it. */
class LogEntry(entry: CloudLogEntry) {
    val logType: String? = entry.logType
    val logLevel: String? = entry.logLevel?.name
    val message: String? = entry.logMessage
    val transactionId: String? = entry.transactionId
    val userFields: Map<String, Any?>? = entry.userFields

    override fun toString(): String = Gson().toJson(this)
}
