package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tag used for every log line written by this file.
 */
private const val TAG = "GamebaseCoroutineUtil"

/**
 * Delay before the single retry when the UI thread is not runnable.
 */
private const val DELAY_MILLIS = 1000L

/**
 * This function returns true when the main(UI) thread is runnable.
 */
private fun isMainThreadRunnable(looper: Looper): Boolean {
    // A main thread that is waiting, sleeping or blocked counts as unavailable, even if its looper
    // could run the posted block later.
    return looper.thread.state == Thread.State.RUNNABLE
}

/**
 * This function executes the specified code on the UI thread.
 * If the UI thread is not available and retry is true, it tries once more 1000ms later.
 * If the UI thread is not available and retry is false, the block is executed on the current thread.
 * @param retry whether to try once more after a delay when the UI thread is not available
 * @param block a block to execute
 */
fun runOnUiThread(retry: Boolean = true, block: () -> Unit) {
    val uiLooper = Looper.getMainLooper()
    if (isMainThreadRunnable(uiLooper)) {
        // The block always runs later from the queue, even when the caller is already on the main
        // thread.
        Handler(uiLooper).post { block() }
    } else {
        Logger.d(TAG, "UI Thread is not available. : ${Looper.getMainLooper().thread.state}")
        if (retry) {
            Logger.d(TAG, "Wait ${DELAY_MILLIS}ms and try again.")
            CoroutineLauncher.launch("runOnUiThread") {
                delay(DELAY_MILLIS)
                // Retry is passed as false, so there is at most one delayed retry. After that the
                // block runs on the coroutine's thread.
                runOnUiThread(false, block)
            }
        } else {
            Logger.d(TAG, "Run 'block()' from current thread. : ${Thread.currentThread()}")
            // From here the block may run off the UI thread.
            block()
        }
    }
}
