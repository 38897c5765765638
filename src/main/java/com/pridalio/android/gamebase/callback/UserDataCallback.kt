/*
 * Callback receiving game user data with the user level and a GamebaseException; all three
 * arguments are nullable.
 */
package com.pridalio.android.gamebase.callback

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

interface UserDataCallback : GamebaseCallback2 {

    fun onUserData(
        taaUserLevel: Int?,
        gameUserData: GameUserData?,
        gbException: GamebaseException?
    )
}
