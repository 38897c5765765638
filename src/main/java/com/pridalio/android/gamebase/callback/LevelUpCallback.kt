/*
 * Callback receiving a level-up outcome: the user level and LevelUpData, plus a GamebaseException,
 * each possibly null.
 */
package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

interface LevelUpCallback : GamebaseCallback2 {
    fun onLevelUp(
        taaUserLevel: Int?,
        levelUpData: LevelUpData?,
        gbException: GamebaseException?
    )
}
