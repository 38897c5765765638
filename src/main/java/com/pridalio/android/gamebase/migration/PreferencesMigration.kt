@file:JvmName("PreferencesMigration")

package com.pridalio.android.gamebase.migration

import android.content.Context
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.migration.migrateToVersion2

/**
 * 프리퍼런스 Migration
 *
 * 최초 설치 또는 이전 버전에서 업데이트 여부에 따라 Migration을 진행한다.
 */
fun migrate(context: Context) {
    val lastVersion = getLatestVersion()
    val storedVersion = getStoredVersion()

    // Runs one step per version from the stored version up to the latest. With stored 1 and latest
    // 2, only migrateVersion(1) runs, and a new install runs none.
    for (i in storedVersion until lastVersion) {
        migrateVersion(
            context = context,
            version = i
        )
    }
}

private fun getStoredVersion(): Int {
    // 저장된 값이 없다면 버전 정보가 없는 구버전에서의 업데이트이거나 새로운 설치.
    val storedVersion = PreferencesUtil.getInt(
        "gamebase.base.preferences.version",
        -1
    )

    // 버전 정보가 있다면 업데이트된 세이브 데이터.
    if (storedVersion > 0) {
        return storedVersion
    }

    // internal_report_configuration 키가 존재하면 VERSION 1 로 본다.
    if (PreferencesUtil.contains("internal_report_configuration")) {
        return 1
    }

    // 새로운 설치일 경우 LATEST 버전으로 저장 및 migrate 하지 않도록 한다.
    val latestVersion = getLatestVersion()
    // A new install records the latest version, so the loop is empty now and on later launches.
    saveVersion(latestVersion)

    return latestVersion
}

private fun migrateVersion(context: Context, version: Int) {
    val nextVersion = version + 1
    Logger.d(TAG, "migrateVersion($version -> $nextVersion)")
    val startTime = System.currentTimeMillis()

    when (version) {
        1 -> migrateToVersion2(context)
    }

    // The version is saved after each step, so an interrupted run resumes at the next unfinished
    // step. Versions without a branch above still advance.
    saveVersion(nextVersion)
    Logger.d(TAG, "migration $version -> $nextVersion takes : ${System.currentTimeMillis() - startTime}ms")
}

private fun getLatestVersion(): Int {
    return "2".toInt()
}

private fun saveVersion(version: Int) {
    PreferencesUtil.putInt(
        "gamebase.base.preferences.version",
        version
    )
}

private const val TAG = "PreferencesMigration"
