/*
 * Wraps the cloud push SDK for the game. Each call first gets an SDK instance from pushInstance,
 * which reuses the current one while its app key equals launching's push app key and initializes a
 * new one otherwise. registerPush needs a logged-in user: it sets that user on the SDK, registers
 * the token with the three agreement flags and, only on success, saves and applies the
 * notification options. queryTokenInfo asks the push server about the latest token and posts the
 * answer to the main thread, and queryPush passes on just its agreement. getNotificationOptions
 * reads the saved options back, while queryNotificationAllowed asks only the system.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.CynoVioPushAgreement
import com.cynovio.android.push.CynoVioPushConfiguration
import com.cynovio.android.push.CynoVioPushException
import com.cynovio.android.push.CynoVioPushInstance
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.api.PushApiCallback
import com.cynovio.android.push.api.PushApiManager
import com.cynovio.android.push.api.QueryTokenRequest
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.push.toastpush.converter.PushDataConverter
import deviceid.DeviceIdHelper

/**
 * Gamebase push over the cloud SDK push: registers the device's token for the logged-in user with their agreement
 * under the push app key that launching gives, queries it back, and keeps the notification options
 * (saved under OPTIONS_KEY, which GamebasePushInitProvider restores at the next start).
 */
class GamebaseToastPush {
    /**
     * Both outcomes of queryTokenInfo are posted through this handler, so callers receive them on
     * the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun registerPush(activity: Activity, configuration: PushConfiguration, options: GamebaseNotificationOptions?, callback: GamebaseCallback?) {
        val userId = Gamebase.getUserID()
        val push = pushInstance(activity)
        // With no user ID the error is NOT_LOGGED_IN even when the app key is also missing;
        // otherwise the missing instance means launching gave no push app key.
        if (userId == null || push == null) {
            callback?.onCallback(if (userId == null) GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN) else noAppKey())
            return
        }
        // The token is registered for the logged-in user.
        CynoVioSdk.setUserId(userId)
        // The flags go in the same order that queryTokenInfo reads them back: notifications,
        // advertising, night advertising.
        val agreement = CynoVioPushAgreement(configuration.isPushEnabled, configuration.isAdAgreement, configuration.isAdAgreementNight)
        push.registerToken(agreement) { result, _ ->
            if (result.isFailure) {
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, result.toString()))
                return@registerToken
            }
            // Options are saved and applied only after a successful registration; null options
            // leave any earlier saved ones in place.
            if (options != null) {
                PreferencesUtil.putString(OPTIONS_KEY, options.toJsonString())
                CynoVioNotification.setDefaultOptions(activity, PushDataConverter.toCynoVioNotificationOptions(options, activity))
            }
            callback?.onCallback(null)
        }
    }

    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        // Errors pass through unchanged; on success only the agreement flags reach the caller, as
        // a PushConfiguration.
        queryTokenInfo(activity) { info, error -> callback.onCallback(info?.agreement, error) }
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        // Both checks fail without a network call: when there is no app key, or when no token has
        // been registered through this instance yet.
        val push = pushInstance(activity) ?: return callback.onCallback(null, noAppKey())
        val token = push.latestToken ?: return callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, "the token has never been registered"))
        val configuration = push.configuration
        // The query uses the instance's own app key, service type and zone, along with this
        // device's ID and the latest token.
        PushApiManager(activity, configuration.serviceType, configuration.serviceZone).queryToken(configuration.appKey,
                QueryTokenRequest(DeviceIdHelper.getDeviceId(activity), token, null), object : PushApiCallback<TokenInfo> {
            override fun onSuccess(info: TokenInfo) {
                val agreement = info.agreement
                val tokenInfo = GamebasePushTokenInfo(push.pushType, info.pushToken, info.userId, PushConfiguration(
                        agreement.allowNotifications(), agreement.allowAdvertisements(), agreement.allowNightAdvertisements()))
                main.post { callback.onCallback(tokenInfo, null) }
            }

            override fun onFailure(error: CynoVioPushException) {
                // The SDK exception becomes the cause of an external-library error.
                main.post { callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, error)) }
            }
        })
    }

    /** The options registered last, else the defaults. */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        // Defaults are also returned when from gives null for the saved text.
        return PreferencesUtil.getString(OPTIONS_KEY, null)?.let { GamebaseNotificationOptions.from(it) } ?: GamebaseNotificationOptions()
    }

    fun queryNotificationAllowed(context: Context, callback: GamebaseDataCallback<Boolean>) {
        // Answered synchronously from the system's notification setting, without the push SDK; the
        // error passed is always null.
        callback.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null)
    }

    /** The cloud push set up for launching's push app key; null if launching gives none. */
    private fun pushInstance(context: Context): CynoVioPushInstance? {
        val appKey = Gamebase.Launching.getLaunchingInformations()?.pushAppKey ?: return null
        val current = CynoVioPush.getInstance()
        // Equal keys reuse the instance; a changed key re-initializes the SDK, and whatever
        // instance it then holds is returned.
        if (current?.configuration?.appKey == appKey) {
            return current
        }
        // The zone comes from system info, with REAL passed as the fallback.
        val zone = ServiceZone.toServiceZone(GamebaseSystemInfo.getInstance().zoneType, ServiceZone.REAL)
        CynoVioPush.initialize(context, CynoVioPushConfiguration(appKey, null, zone))
        return CynoVioPush.getInstance()
    }

    private fun noAppKey(): GamebaseException =
            GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, "launching gives no push app key")

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        // Public so that code outside this class can use the same preference key.
        const val OPTIONS_KEY = "gamebase.push.notification.options"
    }
}
