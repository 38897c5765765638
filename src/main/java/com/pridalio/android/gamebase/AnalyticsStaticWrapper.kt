/*
 * Static entry points that hand game-user and level-up analytics data to the core's analytics
 * tracker. Each method first checks that the core is initialized. It then looks up the tracker
 * only for non-null input, and forwards the data only when both the input and the tracker are
 * present. Every other case ends in a logged warning, with nothing thrown or returned to the
 * caller.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.GamebaseCore.Gamebase3rdParty
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.build.AnalyticsTracker
import kotlin.jvm.JvmStatic

class AnalyticsStaticWrapper {
    companion object {

        /**
         *
         * 게임 유저 정보를 설정합니다.
         *
         * @param userData 게임 유저 정보
         */
        @JvmStatic
        @Gamebase3rdParty
        fun setGameUserData(userData: GameUserData?) {
            val tag = "GamebaseCoreAnalyticsStaticWrapper"
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(tag, "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.")
            } else {
                // A null argument leaves the tracker unresolved, so the check below fails on it
                // without touching the core's tracker.
                val analyticsTracker: AnalyticsTracker? = if (null != userData) GamebaseCore.getInstance().analyticsTracker else null
                if (null != userData && null != analyticsTracker) {
                    analyticsTracker.setGameUserData(userData)
                } else {
                    // Reached both for null userData and for a core that has no tracker.
                    Logger.w(tag, "setGameUserData() : userData is null")
                }
            }
        }

        /**
         * 게임 레벨업 정보를 Gamebase가 제공하는 분석 추적기로 전송합니다.
         *
         * @param levelUpData 게임 레벨업 정보
         */
        @JvmStatic
        @Gamebase3rdParty
        fun traceLevelUp(levelUpData: LevelUpData?) {
            val tag = "GamebaseCoreAnalyticsStaticWrapper"
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(tag, "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.")
            } else {
                // Same pattern as setGameUserData: the tracker is fetched only for non-null
                // levelUpData.
                val analyticsTracker: AnalyticsTracker? = if (null != levelUpData) GamebaseCore.getInstance().analyticsTracker else null
                if (null != levelUpData && null != analyticsTracker) {
                    analyticsTracker.traceLevelUp(levelUpData)
                } else {
                    Logger.w(tag, "traceLevelUp() : levelUpData should not be null.")
                }
            }
        }
    }
}
