package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/** A received or clicked push message as the game's event handler gets it. */
class GamebasePushMessage(val id: String?, val title: String?, val body: String?, val extras: Map<String, Any?>) : ValueObject()

/** A tapped notification button: its type, the message and, for a reply, the user's text. */
class GamebasePushAction(val actionType: String?, val message: GamebasePushMessage?, val userText: String?) : ValueObject()
