package com.pridalio.android.gamebase.imagenotice.data

/** How the image notices show (ImageNoticeInfo.type). */
enum class ImageNoticeType { POPUP, ROLLING }
