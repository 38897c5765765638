// Interim: GamebaseError calls this; its real file GamebaseLogoutManager.kt (login issue) can't
// compile yet. Delete this file when that one joins the build.
@file:JvmName("GamebaseLogoutManager")

package com.pridalio.android.gamebase

fun isLogoutApi(apiId: String?): Boolean =
    listOf("heartbeat", "withdraw", "addMapping", "addMappingForcibly").any { it.equals(apiId, ignoreCase = true) }
