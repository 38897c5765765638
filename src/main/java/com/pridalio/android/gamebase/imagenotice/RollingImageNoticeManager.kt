/*
 * Keeps one dialog open and moves to the next page every three seconds by reposting roll on the
 * inherited handler. A press on either button closes the display.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticePage

/** The notices in turn in one dialog, the next every few seconds, until it is closed. */
class RollingImageNoticeManager : DialogImageNoticePresenter() {
    private var index = 0
    private val roll = object : Runnable {
        override fun run() {
            // With one page or none, roll stops rescheduling itself. Otherwise index wraps around,
            // so three pages go 0, 1, 2, 0.
            if (pages.size > 1) {
                index = (index + 1) % pages.size
                showPage(index)
                handler.postDelayed(this, ROLLING_MILLIS)
            }
        }
    }

    override fun currentPage(): ImageNoticePage? = pages.getOrNull(index)

    override fun onCloseClicked() {
        close(null)
    }

    override fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        info: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEvent: GamebaseDataCallback<String>,
    ) {
        super.show(activity, configuration, info, onClose, onEvent)
        // Posted after super.show has queued the dialog build, so the first step runs after it.
        // When no page survives, the handler clearing that close posts removes roll.
        handler.postDelayed(roll, ROLLING_MILLIS)
    }

    private companion object {
        const val ROLLING_MILLIS = 3000L
    }
}
