package com.pridalio.android.gamebase.imagenoticeui

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/** Shows fetched image notices; onEvent gets each click scheme, onClose the end of the display. */
interface ImageNoticePresenter {
    fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEvent: GamebaseDataCallback<String>,
    )

    fun close(exception: GamebaseException?)
}
