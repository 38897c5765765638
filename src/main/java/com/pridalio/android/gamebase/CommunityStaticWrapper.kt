/*
 * Static entry point that opens the community screen through the core's community component and
 * reports failures through the close callback. The checks run in a fixed order: initialization,
 * activity, component, configuration, then forced URL. The first check that fails builds a
 * GamebaseError, logs a warning and passes the error to the callback, which may be null and is
 * then skipped. Only when all checks pass is the activity registered with the core and the request
 * handed on, with the component's result relayed to the same callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.Gamebase1stParty
import com.pridalio.android.gamebase.GamebaseCore.Gamebase3rdParty
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import kotlin.jvm.JvmStatic

class CommunityStaticWrapper {
    companion object {

        /**
         * 게임베이스 커뮤니티를 엽니다.
         *
         * @param activity 사용자 계정이 로그인된 액티비티
         * @param configuration 게임베이스 커뮤니티 설정
         * @param onCloseCallback 커뮤니티를 닫을 때 실행되는 콜백
         */
        @JvmStatic
        @Gamebase3rdParty
        @Gamebase1stParty
        fun openCommunity(
            activity: Activity?, configuration: CommunityConfiguration?,
            onCloseCallback: GamebaseCallback?
        ) {
            val tag = "GamebaseCoreCommunityStaticWrapper"
            // Initialization is checked before anything else, so a call made before the core is
            // set up fails here even when every argument is null.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(tag, "Gamebase is not initialized. Please initialize Gamebase first.")
                // Initialization and missing-component failures use code 1, while null or empty
                // argument failures use code 3.
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                onCloseCallback?.onCallback(error)
            } else if (activity == null) {
                Logger.w(tag, "openContact() : activity should not be null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                    3,
                    "openContact() : activity should not be null"
                )
                onCloseCallback?.onCallback(error)
            } else {
                val community = GamebaseCore.getInstance().community
                if (null == community) {
                    Logger.w(tag, "'GamebaseCore.getInstance().community' is null")
                    val error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().community' is null"
                    )
                    onCloseCallback?.onCallback(error)
                } else if (configuration == null) {
                    Logger.w(tag, "openContact() : configuration should not be null")
                    val error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        3,
                        "openContact() : configuration should not be null"
                    )
                    onCloseCallback?.onCallback(error)
                } else if (configuration.forcedURL.isNullOrEmpty()) {
                    Logger.w(tag, "openContact() : configuration.forcedURL should not be null or empty")
                    val error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        3,
                        "openContact() : configuration.forcedURL should not be null or empty"
                    )
                    onCloseCallback?.onCallback(error)
                } else {
                    // The activity is stored on the core only after every check has passed, just
                    // before the component is called.
                    GamebaseCore.getInstance().setActivity(activity)
                    val userId = Gamebase.getUserID()
                    // The user ID is read at call time and passed with the activity and
                    // configuration. The lambda forwards the exception the component reports on
                    // close, null or not, to onCloseCallback.
                    community.openCommunity(activity, userId, configuration) { exception -> invokeCallback(onCloseCallback, exception) }
                }
            }
        }

        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
        }
    }
}
