/*
 * Gives static, Java-callable access to the display language code kept in GamebaseCore's language
 * settings. Both the getter and the setter refuse to act until GamebaseCore reports that it is
 * initialized.
 */
package com.pridalio.android.gamebase.build

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.log.Logger

internal class LanguageWrapper {
    companion object {
        @JvmStatic
        @JvmName("getDisplayLanguageCode")
        fun getDisplayLanguageCode(): String? {
            // Before initialization the getter logs a warning and returns null instead of
            // throwing.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreLanguageStaticWrapper",
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }
            return GamebaseCore.getInstance().getLanguageSettings().getDisplayLanguageCode()
        }

        @JvmStatic
        @JvmName("setDisplayLanguageCode")
        fun setDisplayLanguageCode(displayLanguageCode: String?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreLanguageStaticWrapper",
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }

            // A null code is logged and ignored, which leaves the current setting unchanged. Any
            // non-null string, including an empty one, is passed on.
            if (displayLanguageCode == null) {
                Logger.w(
                    "GamebaseCoreLanguageStaticWrapper",
                    "setDisplayLanguageCode() : displayLanguageCode should not be null."
                )
            } else {
                GamebaseCore.getInstance().getLanguageSettings().setDisplayLanguageCode(displayLanguageCode)
            }
        }
    }
}
