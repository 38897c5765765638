package com.pridalio.android.hangameid.widget

internal object TitleMenuTags {
    /**
     * Tag passed to Logger for warnings from TitleMenuView.
     */
    const val TAG = "TitleMenuView"
}
