/*
 * Fetches image-notice data over the Gamebase web socket and holds the presenter that displays it.
 * requestImageNoticeInfo takes the category names from the configuration and sends a
 * GetImageNoticesRequest. It turns the reply into either a parsed ImageNoticeInfo or a
 * GamebaseException and passes that to an ImageNoticeCallback. That callback picks the presenter
 * and stores it back in noticeManager. dismissNotice closes whichever presenter was stored last,
 * and does nothing if none was ever set.
 */
package com.pridalio.android.gamebase.build

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.request.GetImageNoticesRequest
import com.pridalio.android.gamebase.imagenoticeui.ImageNoticePresenter
import com.pridalio.android.gamebase.transport.Transport
import com.pridalio.android.gamebase.client.GamebaseResponse
import com.pridalio.android.gamebase.client.RequestCallback

internal class ImageNoticeManager(
    private val mWebSocket: GamebaseWebSocket,
) {
    /**
     * This is set by ImageNoticeCallback once the notice type is known, and stays null until a
     * notice is first shown.
     */
    internal var noticeManager: ImageNoticePresenter? = null

    fun dismissNotice() {
        // Passing null closes the presenter without reporting an error.
        noticeManager?.close(null)
    }

    fun requestImageNoticeInfo(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        onCloseCallback: GamebaseCallback?,
        onEvent: GamebaseDataCallback<String>?
    ) {
        Logger.d("GamebaseImageNotice", "requestImageNoticeInfo()")
        // A null configuration sends a null category list in the request.
        val categoryNames = configuration?.categoryNames
        requestImageNoticeInfoInternal(categoryNames, ImageNoticeCallback(onCloseCallback, this, activity, configuration, onEvent))
    }

    private fun requestImageNoticeInfoInternal(
        categoryNames: List<String>?,
        callback: GamebaseDataCallback<ImageNoticeInfo>
    ) {
        Logger.d(
            "GamebaseImageNotice",
            "requestImageNoticeInfoInternal($categoryNames)"
        )
        val responseListener =
            RequestCallback { transport, response, exception ->
                onImageNoticeResult(callback, transport, response, exception)
            }
        val request = GetImageNoticesRequest(categoryNames)
        mWebSocket.request(request, responseListener)
    }

    /**
     * On success the parsed info is sent with a null exception. On any failure the info stays null
     * and the exception explains why.
     */
    private fun onImageNoticeResult(
        callback: GamebaseDataCallback<ImageNoticeInfo>,
        transport: Transport,
        response: GamebaseResponse?,
        exception: GamebaseException?
    ) {
        var imageNoticeInfo: ImageNoticeInfo? = null
        var ge: GamebaseException? = exception
        // A transport exception takes priority and is passed on unchanged; the response is not
        // examined at all.
        if (ge == null) {
            if (response == null) {
                Logger.w("GamebaseImageNotice", "Request getImageNotices failed (response:null)")
                // A reply that has neither a response nor an exception becomes error 8999, with
                // "response is null" appended to the message.
                ge = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseImageNotice",
                    8999,
                    "response is null"
                )
            } else if (response.isSuccess()) {
                Logger.v("GamebaseImageNotice", "Request getImageNotices successful.")
                val data = response.getBody()
                imageNoticeInfo = ValueObject.fromJson(data, ImageNoticeInfo::class.java)
            } else {
                Logger.w(
                    "GamebaseImageNotice",
                    "Request getImageNotices failed (" + response.getErrorMessage() + ")"
                )
                // A response that is not a success is converted into an exception tagged with the
                // getImageNotices API name.
                ge = response.toGamebaseException(
                    "com.pridalio.android.gamebase.GamebaseImageNotice",
                    "getImageNotices"
                )
            }
        }
        callback.onCallback(imageNoticeInfo, ge)
    }
}
