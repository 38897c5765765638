package com.pridalio.android.gamebase.push.toastpush.converter

import android.content.Context
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAction
import com.pridalio.android.gamebase.base.push.data.GamebasePushMessage

/** Turns the cloud push SDK's messages, actions and options into Gamebase's and back. */
object PushDataConverter {
    /** The message's data keys and the extras given here (e.g. isForeground) both go to extras. */
    fun toPushMessage(message: CynoVioPushMessage?, extras: Map<String, Any> = emptyMap()): GamebasePushMessage? {
        message ?: return null
        return GamebasePushMessage(message.messageId, message.title, message.body, message.extras + extras)
    }

    fun toPushAction(action: PushAction?): GamebasePushAction? {
        action ?: return null
        return GamebasePushAction(action.actionType?.name, toPushMessage(action.message), action.userText)
    }

    @Suppress("UNUSED_PARAMETER")
    fun toCynoVioNotificationOptions(options: GamebaseNotificationOptions, context: Context): CynoVioNotificationOptions {
        return CynoVioNotificationOptions(options.isForegroundEnabled)
    }
}
