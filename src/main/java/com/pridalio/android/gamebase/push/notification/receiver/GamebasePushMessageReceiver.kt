package com.pridalio.android.gamebase.push.notification.receiver

import android.content.Context
import android.content.pm.PackageManager
import com.cynovio.android.push.CynoVioPushMessageReceiver
import com.cynovio.android.push.message.CynoVioRemoteMessage
import com.cynovio.android.push.notification.CynoVioNotification
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.lifecycle.AppLifecycle
import com.pridalio.android.gamebase.util2.getApplicationInfoCompat

/**
 * 푸쉬 메시지 수신
 *
 *
 * Toast 푸시 수신 시 알리미 처리는 이 클래스에서 담당함.
 */
open class GamebasePushMessageReceiver : CynoVioPushMessageReceiver() {
    /**
     * Toast 푸시를 수신 함.
     * meta-data 의 mandatory / blacklist 규칙에 맞지 않는 메시지는 무시함.
     * Background 시, 푸시 알리미 표시.
     * Foreground 시, NotificationOptions 에 isForegroundEnabled 가 true 일 때만 푸시 알리미 표시.
     *
     * @param context       Context
     * @param remoteMessage CynoVioRemoteMessage 객체
     */
    override fun onMessageReceived(context: Context, remoteMessage: CynoVioRemoteMessage) {
        // Check mandatory and blacklist items
        try {
            // Empty lists mean no rule applies when a meta-data key is absent.
            var mandatoryItems: List<String> = emptyList()
            var blacklistItems: List<String> = emptyList()

            val packageManager = context.packageManager
            val packageName = context.packageName
            @Suppress("DEPRECATION")
            val applicationInfo =
                packageManager.getApplicationInfoCompat(packageName, PackageManager.GET_META_DATA)
            // Any exception in this block, such as absent meta-data, skips all filtering and the
            // message is still shown.
            val metaData = applicationInfo.metaData
            metaData.getString("com.gamebase.sdk.push.receiver.notify_rule_mandatory")?.let {
                // Entries are split on commas only and never trimmed, so "a,b" gives keys "a" and
                // "b", while "a, b" gives "a" and " b".
                mandatoryItems = it.split(",")
            }
            metaData.getString("com.gamebase.sdk.push.receiver.notify_rule_blacklist")?.let {
                blacklistItems = it.split(",")
            }

            // Every mandatory key must be present, and these are checked before the blacklist.
            for (item in mandatoryItems) {
                if (!remoteMessage.message.extras.containsKey(item)) {
                    Logger.i(Tag, "Ignore notification because mandatory item '$item' does not exist in message.extras.")
                    return
                }
            }
            // A single blacklisted key in the extras drops the message.
            for (item in blacklistItems) {
                if (remoteMessage.message.extras.containsKey(item)) {
                    Logger.i(Tag, "Ignore notification by blacklist '$item'")
                    return
                }
            }
        } catch (e: Exception) {
            // ignore exception
        }

        Logger.i(Tag, "Received message : " + remoteMessage.message)

        if (!AppLifecycle.isForeground()) {
            // 백그라운드
            Logger.v(Tag, "Notify remote message : background")
            notify(context, remoteMessage)
        } else {
            // 포그라운드
            val options = CynoVioNotification.getDefaultOptions(context) ?: CynoVioNotificationOptions.newDefaultOptions()
            if (options.isForegroundEnabled) {
                Logger.v(Tag, "Notify remote message : foreground + isForegroundEnabled(true)")
                notify(context, remoteMessage)
            } else {
                Logger.v(Tag, "Ignore remote message : foreground")
                // 포그라운드 푸시 메시지 무시.
            }
        }
    }

    companion object {
        private const val Tag = "GamebasePushMessageReceiver"
    }
}
