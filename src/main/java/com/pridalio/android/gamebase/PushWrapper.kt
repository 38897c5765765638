/*
 * Exposes static push entry points that forward to PushNullChecker along with the push component
 * held by GamebaseCore. The four activity-taking methods first store the given activity on the
 * core unconditionally, so a null activity is handed to setActivity as well as passed on. This
 * differs from the wrappers that guard against null. No method here checks initialization or the
 * callback before delegating.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.pushcheck.PushNullChecker

class PushWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestPushConfiguration(
            activity: Activity?, callback: GamebaseDataCallback<PushConfiguration>?
        ) {
            // Query methods deliver their result only through the callback, which may be null and
            // is forwarded as given to PushNullChecker.
            GamebaseCore.getInstance().setActivity(activity)
            PushNullChecker.queryPush(GamebaseCore.getInstance().getPush(), activity, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun registerPush(
            activity: Activity?, pushConfiguration: PushConfiguration?, callback: GamebaseCallback?
        ) {
            GamebaseCore.getInstance().setActivity(activity)
            // registerPush and registerPushWithOptions differ only in the notification options,
            // which the second forwards unchanged, null included.
            PushNullChecker.registerPush(GamebaseCore.getInstance().getPush(), activity, pushConfiguration, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun registerPushWithOptions(
            activity: Activity?,
            pushConfiguration: PushConfiguration?,
            notificationOptions: GamebaseNotificationOptions?,
            callback: GamebaseCallback?
        ) {
            GamebaseCore.getInstance().setActivity(activity)
            PushNullChecker.registerPushWithOptions(
                    GamebaseCore.getInstance().getPush(),
                    activity,
                    pushConfiguration,
                    notificationOptions,
                    callback
            )
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        @GamebaseCore.UsesAdapter
        fun requestPushToken(
                activity: Activity?,
                callback: GamebaseDataCallback<GamebasePushTokenInfo>?
        ) {
            // The token info arrives only through the callback; this method itself returns
            // nothing.
            GamebaseCore.getInstance().setActivity(activity)
            PushNullChecker.queryTokenInfo(GamebaseCore.getInstance().getPush(), activity, callback)
        }

        /**
         * The context-based methods never touch the core's stored activity. getNotificationOptions
         * gives null without a context or before push is set up.
         */
        @JvmStatic
        fun getNotificationOptions(context: Context?): GamebaseNotificationOptions? {
            return PushNullChecker.getNotificationOptions(GamebaseCore.getInstance().getPush(), context)
        }

        @JvmStatic
        fun requestPushEnabled(context: Context?, callback: GamebaseDataCallback<Boolean>?) {
            // Unlike getNotificationOptions, the answer comes through the callback instead of as a
            // return value.
            PushNullChecker.queryNotificationAllowed(GamebaseCore.getInstance().getPush(), context, callback)
        }
    }
}
