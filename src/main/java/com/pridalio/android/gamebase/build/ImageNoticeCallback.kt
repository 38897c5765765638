/*
 * Receives the image-notice info fetched by ImageNoticeManager and decides whether anything is
 * shown. A failed request, a null info, or info that reports no notice each end the flow at once
 * by calling the close callback, with the error or with null. Otherwise the notice type selects a
 * popup or rolling presenter, which is stored in the manager so that dismissNotice can close it
 * later. The presenter's close and event callbacks are wrapped so that they log before reaching
 * the caller.
 */
package com.pridalio.android.gamebase.build

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.PopupImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

internal class ImageNoticeCallback constructor(
    private val closeCallback: GamebaseCallback?,
    private val manager: ImageNoticeManager,
    private val activity: Activity,
    private val configuration: ImageNoticeConfiguration?,
    private val onEvent: GamebaseDataCallback<String>?
) : GamebaseDataCallback<ImageNoticeInfo> {
    override fun onCallback(
        imageNoticeInfo: ImageNoticeInfo?,
        requestImageNoticeException: GamebaseException?
    ) {
        // Failure is judged by GamebaseError.isSuccess rather than by the exception being
        // non-null. On failure the close callback receives the request's exception as it is.
        if (!GamebaseError.isSuccess(requestImageNoticeException)) {
            Logger.w(
                "GamebaseImageNotice",
                "requestImageNoticeInfo failed : $requestImageNoticeException"
            )
            closeCallback?.onCallback(requestImageNoticeException)
            return
        }
        // A successful reply that carries no info maps to a plain close with no error.
        if (imageNoticeInfo == null) {
            closeCallback?.onCallback(null)
            return
        }

        Logger.v("GamebaseImageNotice", "imageNoticeInfo : $imageNoticeInfo")
        if (!imageNoticeInfo.hasImageNotice) {
            closeCallback?.onCallback(null)
            return
        }

        // Both wrappers only log and forward, so the caller's callbacks get exactly what the
        // presenter reports.
        val callback = GamebaseCallback { e -> logAndNotifyClose(closeCallback, e) }
        val eventCallback = GamebaseDataCallback<String> { s, e -> forwardEvent(onEvent, s, e) }
        // Matching is exact and case-sensitive, so only the strings POPUP and ROLLING select a
        // presenter.
        when (imageNoticeInfo.type) {
            "POPUP" -> {
                // The new presenter replaces any earlier one in noticeManager, so dismissNotice
                // acts only on the latest one.
                manager.noticeManager = PopupImageNoticeManager()
                manager.noticeManager?.show(activity, configuration, imageNoticeInfo, callback, eventCallback)
            }
            "ROLLING" -> {
                manager.noticeManager = RollingImageNoticeManager()
                manager.noticeManager?.show(activity, configuration, imageNoticeInfo, callback, eventCallback)
            }
            else -> {
                Logger.w("GamebaseImageNotice", "type ${imageNoticeInfo.type} is not one of ROLLING or POPUP")
                // Any other type, for example BANNER, shows nothing and closes with error code
                // 8003.
                closeCallback?.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseImageNotice", 8003))
            }
        }
    }

    private fun logAndNotifyClose(callback: GamebaseCallback?, e: GamebaseException?) {
        Logger.d("GamebaseImageNotice", "requestImageNoticeInfo.onClose(${e?.code} ${e?.message})")
        callback?.onCallback(e)
    }

    private fun forwardEvent(callback: GamebaseDataCallback<String>?, s: String?, e: GamebaseException?) {
        Logger.d("GamebaseImageNotice", "requestImageNoticeInfo.onEvent($s)")
        callback?.onCallback(s, e)
    }
}
