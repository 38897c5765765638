/*
 * Checks whether the device can spare the required bytes. It returns false with no
 * ActivityManager, in a low-memory state, when available memory is below the requirement, or when
 * the per-app memory class is 64 MB or less.
 */
package com.pridalio.android.gamebase.util2

import android.app.ActivityManager
import android.content.Context

import com.pridalio.android.gamebase.base.log.Logger

@Suppress("MagicNumber")
internal fun hasEnoughMemory(context: Context, requiredMemoryByte: Int): Boolean {
    val memoryInfo = ActivityManager.MemoryInfo()
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        ?: return false
    activityManager.getMemoryInfo(memoryInfo)
    if (memoryInfo.lowMemory) {
        return false
    }

    val isEnough = (memoryInfo.availMem >= requiredMemoryByte)
    Logger.d(
        "MemoryUtil",
        "requiredMemoryByte : $requiredMemoryByte, availMem : ${memoryInfo.availMem}"
    )
    if (isEnough.not()) {
        return false
    }

    val memoryClass = activityManager.memoryClass
    return (memoryClass > 64)
}
