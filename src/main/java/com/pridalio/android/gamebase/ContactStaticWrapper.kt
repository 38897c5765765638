/*
 * Static entry points that fetch the contact page URL or open the contact screen through the
 * core's contact component. Both methods check initialization and the component before delegating.
 * When no configuration is given, both fall back to a default ContactConfiguration built from an
 * unmodified builder. requestContactUrl needs its callback and returns either a value or an error
 * through it, while openContact reports every failure and the close result through an optional
 * callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.Gamebase1stParty
import com.pridalio.android.gamebase.GamebaseCore.Gamebase3rdParty
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import kotlin.jvm.JvmStatic

class ContactStaticWrapper {
    companion object {

        /**
         * 게임베이스 문의하기에 대한 url 를 가져옵니다.
         *
         * @param configuration 게임베이스 문의하기 설정
         * @param callback url을 가져왔을 때 실행되는 콜백
         */
        @JvmStatic
        @Gamebase3rdParty
        fun requestContactUrl(configuration: ContactConfiguration?,
                              callback: GamebaseDataCallback<String?>?) {
            val tag = "GamebaseCoreContactStaticWrapper"
            // Without a callback there is nowhere to report the result, so a null callback only
            // logs and returns before any other check, even when the core is not initialized.
            if (callback == null) {
                Logger.w(tag, "requestContactURL() : callback should not be null")
                return
            }
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(tag, "Gamebase is not initialized. Please initialize Gamebase first.")
                // Unlike the other failures in this file, this error is created without an
                // appended message.
                val error = GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                    1
                )
                callback.onCallback(null, error)
                return
            }
            val contact = GamebaseCore.getInstance().contact
            if (null == contact) {
                Logger.w(tag, "'GamebaseCore.getInstance().contact' is null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                    1,
                    "'GamebaseCore.getInstance().contact' is null"
                )
                callback.onCallback(null, error)
                return
            }
            // A null configuration is replaced with the builder's default, so a null argument is
            // not an error for either method.
            val config = configuration ?: ContactConfiguration.newBuilder().build()
            // The component's value and exception are passed unchanged to the caller's callback
            // through invokeDataCallback.
            contact.requestContactUrl(config) { value, exception -> callback.invokeDataCallback(value, exception) }
        }

        /**
         * Extension that forwards both arguments to onCallback unchanged.
         */
        private fun GamebaseDataCallback<String?>.invokeDataCallback(value: String?, exception: GamebaseException?) {
            onCallback(value, exception)
        }

        /**
         * 게임베이스 문의하기를 엽니다.
         *
         * @param activity 사용자 계정이 로그인된 액티비티
         * @param configuration 게임베이스 문의하기 설정
         * @param onCloseCallback 문의하기를 닫을 때 실행되는 콜백
         */
        @JvmStatic
        @Gamebase3rdParty
        @Gamebase1stParty
        fun openContact(activity: Activity?, configuration: ContactConfiguration?, onCloseCallback: GamebaseCallback?) {
            val tag = "GamebaseCoreContactStaticWrapper"
            // Checks run in order: initialization, activity, then component. The first failure
            // creates an error, logs a warning and reports the error to onCloseCallback when that
            // callback is not null.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(tag, "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                onCloseCallback?.onCallback(error)
            } else if (activity == null) {
                Logger.w(tag, "openContact() : activity should not be null")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                    3,
                    "openContact() : activity should not be null"
                )
                onCloseCallback?.onCallback(error)
            } else {
                val contact = GamebaseCore.getInstance().contact
                if (null == contact) {
                    Logger.w(tag, "'GamebaseCore.getInstance().contact' is null")
                    val error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null"
                    )
                    onCloseCallback?.onCallback(error)
                } else {
                    // The activity is stored on the core only after all checks pass, right before
                    // the component opens the contact screen with it.
                    GamebaseCore.getInstance().setActivity(activity)
                    val config = configuration ?: ContactConfiguration.newBuilder().build()
                    contact.openContact(activity, config) { invokeCallback(onCloseCallback, it) }
                }
            }
        }

        /**
         * Lets a null close callback be skipped silently when the component reports its result.
         */
        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
        }
    }
}
