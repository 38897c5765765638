package com.pridalio.android.gamebase.event.data

/** An event for the game: its category (e.g. "pushClickMessage") and its data, JSON text. */
class GamebaseEventMessage(val category: String, val data: String?)
