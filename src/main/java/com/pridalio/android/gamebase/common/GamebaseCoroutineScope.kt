package com.pridalio.android.gamebase.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK's scope for work off the main thread (e.g. waiting for a busy UI thread). */
object GamebaseCoroutineScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
