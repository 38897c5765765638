package com.pridalio.android.gamebase.imagenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/** The getImageNotices answer: how to show the notices (POPUP or ROLLING) and one page each. */
class ImageNoticeInfo(
    val hasImageNotice: Boolean = false,
    val type: String? = null,
    val pageList: List<ImageNoticePage> = emptyList(),
) : ValueObject()

class ImageNoticePage(
    val imageNoticeId: Long = 0,
    val imageUrl: String? = null,
    val clickScheme: String? = null,
) : ValueObject()
