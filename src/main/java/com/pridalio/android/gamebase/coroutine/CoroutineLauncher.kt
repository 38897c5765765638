package com.pridalio.android.gamebase.coroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Runs SDK work on the main thread, so callbacks reach the game there. */
object CoroutineLauncher {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launch(name: String, block: suspend () -> Unit) {
        scope.launch(CoroutineName(name)) { block() }
    }
}
