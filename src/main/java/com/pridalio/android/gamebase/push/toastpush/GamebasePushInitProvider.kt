/*
 * Registers push-library listeners when the provider is created and forwards every received
 * message, notification click and action-button click to GamebaseEventHandlerManager. Each event
 * is named by its kind and carries the converted object's JSON string. Afterwards, any saved
 * notification options become the push library's default options. The data methods only return
 * null or zero, so the provider serves no data.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.toastpush.converter.PushDataConverter

/**
 * 앱 시작 시 푸시 수신 / 클릭 / 작업 버튼 리스너를 등록하고,
 * 저장된 알림 옵션이 있으면 기본 알림 옵션으로 적용하는 Content Provider.
 */
internal class GamebasePushInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // 메시지 수신 처리에 대한 리스너
        CynoVioPush.setOnReceiveMessageListener { message, isForegound ->
            val extraArgs = HashMap<String, Any>() + ("isForeground" to isForegound)
            // The push library's foreground flag goes to the converter under the key isForeground.
            val gamebasePushMessage = PushDataConverter.toPushMessage(message, extraArgs)

            // If the converter returns null, the event is still dispatched, with a null payload.
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage(
                "pushReceivedMessage", gamebasePushMessage?.toJsonString()))
        }

        // 푸시 클릭 처리에 대한 리스너
        CynoVioNotification.setOnClickListener { message ->
            val gamebasePushMessage = PushDataConverter.toPushMessage(message)

            // Unlike the receive listener, this passes no extra arguments to the converter.
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage(
                "pushClickMessage", gamebasePushMessage?.toJsonString()))
        }

        // 작업 버튼 클릭 처리에 대한 리스너
        CynoVioNotification.setOnActionListener { action ->
            val gamebasePushAction = PushDataConverter.toPushAction(action)
            GamebaseEventHandlerManager.dispatchEvent(GamebaseEventMessage(
                "pushClickAction", gamebasePushAction?.toJsonString()
            ))
        }

        // 알림 옵션 설정
        setNotificationOptions()

        // Returns true even when no options were applied.
        return true
    }

    private fun setNotificationOptions() {
        // With no context, nothing is applied, but the listeners registered above stay in place.
        val context = context ?: return

        // Providers start before anything else has initialized the preferences.
        PreferencesUtil.initialize(context.applicationContext)
        // to get notification options from preference
        // - nothing to set if none is saved
        val notificationOptions = PreferencesUtil.getString("gamebase.push.notification.options", null)?.let { savedOptions ->
            if (savedOptions.isEmpty()) {
                // An empty saved string counts as no saved value, so the method returns without
                // setting options.
                null
            } else {
                GamebaseNotificationOptions.from(savedOptions)
            }
        } ?: return

        // GamebasePushMessageReceiver reads these defaults back through getDefaultOptions to
        // decide whether to notify while in the foreground.
        CynoVioNotification.setDefaultOptions(context, PushDataConverter.toCynoVioNotificationOptions(notificationOptions, context))
    }

    /**
     * Queries match nothing.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Inserts create nothing and return no URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * Deletes report zero affected rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
