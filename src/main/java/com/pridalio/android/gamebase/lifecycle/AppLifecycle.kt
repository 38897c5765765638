package com.pridalio.android.gamebase.lifecycle

import android.app.ActivityManager

/** Whether the app's process is the one the user is in. */
object AppLifecycle {
    fun isForeground(): Boolean {
        val state = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(state)
        return state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
