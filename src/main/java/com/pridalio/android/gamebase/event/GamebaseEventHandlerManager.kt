package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import java.util.concurrent.CopyOnWriteArrayList

/** The game's event handler: gets each Gamebase event (push messages, logout, ...). */
fun interface GamebaseEventHandler {
    fun onEvent(message: GamebaseEventMessage)
}

/** Hands each Gamebase event to every handler the game added. */
object GamebaseEventHandlerManager {
    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addEventHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun dispatchEvent(message: GamebaseEventMessage) {
        handlers.forEach { it.onEvent(message) }
    }
}
