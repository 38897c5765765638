package com.pridalio.android.gamebase.imagenotice

import com.pridalio.android.gamebase.imagenotice.data.ImageNoticePage

/** The notices one after another: close shows the next one, and after the last ends the display. */
class PopupImageNoticeManager : DialogImageNoticePresenter() {
    private var index = 0

    override fun currentPage(): ImageNoticePage? = pages.getOrNull(index)

    override fun onCloseClicked() {
        if (++index < pages.size) showPage(index) else close(null)
    }
}
