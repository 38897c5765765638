/*
 * Provides static entry points that gate terms operations on core initialization, then forward to
 * TermsNullChecker with the core's terms component. Each of the three operations returns an
 * initialization error through its callback, if one was given, before any other step. Only after
 * that check does it store a non-null activity on the core and delegate. The property skips that
 * gate entirely.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.checker.TermsNullChecker

class TermsWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun showTerms(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer>?
        ) {
            // The error is logged and passed with null data; with a null callback, the failure
            // shows only in the log.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                callback?.onCallback(null, error)
                return
            }
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // showTerms is the only operation that also passes the activity on to
            // TermsNullChecker.
            TermsNullChecker.showTerms(GamebaseCore.getInstance().getTerms(), activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun queryTerms(
                activity: Activity?,
                callback: GamebaseDataCallback<GamebaseQueryTermsResult>?
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                callback?.onCallback(null, error)
                return
            }
            // Here the activity only updates the core's stored activity; queryTerms does not pass
            // it further.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            TermsNullChecker.queryTerms(GamebaseCore.getInstance().getTerms(), callback)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun updateTerms(
            activity: Activity?,
            configuration: GamebaseUpdateTermsConfiguration?,
            callback: GamebaseCallback?
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper",
                    1,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // updateTerms takes a plain GamebaseCallback, so the error is delivered without a
                // data argument.
                callback?.onCallback(error)
                return
            }
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The configuration is forwarded as given, null included.
            TermsNullChecker.updateTerms(GamebaseCore.getInstance().getTerms(), configuration, callback)
        }

        /**
         * Computed on each read from TermsNullChecker.isReady on the current terms component, with
         * no initialization check and no stored value.
         */
        @JvmStatic
        val isTermsAgreed: Boolean
            get() = TermsNullChecker.isReady(GamebaseCore.getInstance().getTerms())

    }
}
