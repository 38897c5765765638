/*
 * Exposes static entry points, callable from Java through @JvmStatic, that check the core's state
 * and then hand game notice requests to the component held by GamebaseCore. Each public method
 * runs its checks in a fixed order and reports the first failure through the caller's callback as
 * a GamebaseError, then returns. Only when every check passes does it delegate, routing the
 * component's result back through a private helper. The core singleton is the shared state: its
 * initialized flag and game notice component are read, and openGameNotice writes its stored
 * activity.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.gamenotice.GameNoticeConfiguration
import com.pridalio.android.gamebase.gamenotice.data.GameNoticeInfo

class GameNoticeWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun openGameNotice(
            activity: Activity?,
            configuration: GameNoticeConfiguration?,
            onCloseCallback: GamebaseCallback?
        ) {
            // Initialization is checked before anything else, so an uninitialized core fails even
            // when the activity is also null. The error goes through invokeCloseCallback, which
            // drops it if no callback was given.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreGameNoticeStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )

                invokeCloseCallback(onCloseCallback, error)
                return
            }

            if (activity == null) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "openGameNotice() : activity should not be null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreGameNoticeStaticWrapper",
                    3,
                    "openGameNotice() : activity should not be null"
                )

                invokeCloseCallback(onCloseCallback, error)
                return
            }

            // The component is fetched only after the activity check. Its absence is reported with
            // the same code as the initialization failure, so only the message text tells the two
            // apart.
            val gameNotice = GamebaseCore.getInstance().getGameNotice()
            if (gameNotice == null) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "'GamebaseCore.getInstance().gameNotice' is null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreGameNoticeStaticWrapper",
                    1,
                    "'GamebaseCore.getInstance().gameNotice' is null"
                )

                invokeCloseCallback(onCloseCallback, error)
                return
            }

            // The activity is stored on the core only once all three checks pass, so a rejected
            // call leaves the previously stored activity untouched.
            val gameNoticeActivity = activity
            GamebaseCore.getInstance().setActivity(gameNoticeActivity)
            // The close result arrives later through the lambda, and whatever exception the
            // component reports, null included, is forwarded unchanged to the caller's callback.
            gameNotice.openGameNotice(gameNoticeActivity, configuration) { gamebaseException ->
                invokeCloseCallback(
                    onCloseCallback,
                    gamebaseException
                )
            }
        }

        /**
         * Lets every path treat the close callback as optional: with no callback, errors and close
         * results are silently discarded.
         */
        private fun invokeCloseCallback(onCloseCallback: GamebaseCallback?, e: GamebaseException?) {
            if (onCloseCallback == null) {
                return
            }

            onCloseCallback.onCallback(e)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun requestGameNoticeInfo(
            configuration: GameNoticeConfiguration?,
            callback: GamebaseDataCallback<GameNoticeInfo>?
        ) {
            // Unlike openGameNotice, a missing callback ends the call before any other check,
            // since there would be nowhere to deliver data or errors; only a warning is logged.
            if (callback == null) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "requestGameNoticeInfo() failed : callback is null")
                return
            }
            // No activity is taken or stored here, and each failure hands null data along with the
            // error.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreGameNoticeStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )

                callback.onCallback(null, error)
                return
            }

            val gameNotice = GamebaseCore.getInstance().getGameNotice()
            if (gameNotice == null) {
                Logger.w("GamebaseCoreGameNoticeStaticWrapper", "'GamebaseCore.getInstance().gameNotice' is null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreGameNoticeStaticWrapper",
                    1,
                    "'GamebaseCore.getInstance().gameNotice' is null"
                )

                callback.onCallback(null, error)
                return
            }

            gameNotice.requestGameNoticeInfo(configuration) { gameNoticeInfo, gamebaseException ->
                invokeInfoCallback(
                    callback,
                    gameNoticeInfo,
                    gamebaseException
                )
            }
        }
        /**
         * Forwards data and exception exactly as given, without checking that only one of them is
         * set.
         */
        private fun invokeInfoCallback(
            callback: GamebaseDataCallback<GameNoticeInfo>,
            gameNoticeInfo: GameNoticeInfo?,
            gamebaseException: GamebaseException?
        ) {
            callback.onCallback(gameNoticeInfo, gamebaseException)
        }
    }
}
