package com.pridalio.android.gamebase.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/** Runs SDK work on the main thread, so callbacks reach the game there. */
object CoroutineLauncher {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launch(name: String, block: suspend () -> Unit) {
        scope.launch(CoroutineName(name)) { block() }
    }

    /** Resumes cont with value unless it was already resumed or cancelled. */
    fun <T> resumeSafely(cont: CancellableContinuation<T>, value: T) {
        if (cont.isActive) {
            cont.resume(value)
        }
    }
}
