/*
 * Offers static entry points for opening and dismissing image notices through the
 * ImageNoticeManager held by GamebaseCore. openImageNotice checks, in this order, that Gamebase is
 * initialized, that the manager exists and that an activity was given. It reports the first
 * failure only through the optional close callback and logs nothing on these paths. Once all
 * checks pass, it stores the activity on the core and passes both callbacks to the manager, which
 * then owns their delivery.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.build.ImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration

class ImageNoticeWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.UsesActivity
        @GamebaseCore.UsesCallback
        fun openImageNotice(
            activity: Activity?,
            configuration: ImageNoticeConfiguration?,
            onCloseCallback: GamebaseCallback?,
            onEvent: GamebaseDataCallback<String>?
        ) {
            // Initialization is read through Gamebase.isInitialized() rather than through the core
            // instance. With a null onCloseCallback, the safe call makes any failure here silent.
            if (!Gamebase.isInitialized()) {
                onCloseCallback?.onCallback(
                        GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                                1
                        )
                )
                return
            }

            val imageNotice: ImageNoticeManager? = GamebaseCore.getInstance().getImageNotice()
            if (imageNotice == null) {
                onCloseCallback?.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                                1,
                                "'GamebaseCore.getInstance().imageNotice' is null"
                        )
                )
                return
            }

            if (activity == null) {
                onCloseCallback?.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper",
                                3,
                                "requestImageNoticeInfo() : activity should not be null."
                        )
                )
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            imageNotice.requestImageNoticeInfo(activity, configuration, onCloseCallback, onEvent)
        }

        @JvmStatic
        @GamebaseCore.UsesActivity
        fun closeImageNotices(activity: Activity?) {
            // Closing needs no initialization check or callback: a missing manager is reported and
            // logged, then the call returns quietly.
            val imageNotice: ImageNoticeManager? = GamebaseCore.getInstance().getImageNotice()
            if (imageNotice == null) {
                reportFuncPayload("closeImageNotices", "'GamebaseCore.getInstance().imageNotice' is null", null, null)
                Logger.w("GamebaseCoreImageNoticeStaticWrapper", "'GamebaseCore.getInstance().imageNotice' is null")
                return
            }
            // A null activity is allowed here: the core keeps its previously stored activity and
            // the dismissal still runs.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            imageNotice.dismissNotice()
        }
    }
}
