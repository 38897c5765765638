package com.pridalio.android.gamebase.analytics.data

/** The player's game profile that the game reports: level, and optionally channel and character. */
class GameUserData @JvmOverloads constructor(
    val userLevel: Int,
    val channelId: String? = null,
    val characterId: String? = null,
    val characterClassId: String? = null,
)
