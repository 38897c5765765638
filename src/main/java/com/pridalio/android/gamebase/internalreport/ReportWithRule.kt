/*
 * Each call loads the whole history JSON from preferences and hands the key's record to
 * rule.tryExecute. Whenever the rule updates or removes that record, the whole history is written
 * back. @Synchronized serializes calls so their read-modify-write steps don't overwrite each
 * other.
 */
package com.pridalio.android.gamebase.internalreport

import com.google.gson.Gson
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.build.StorageKeys
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reportrule.ReportRule
import org.json.JSONObject

/** Runs command when rule lets the report named key through; each key's record is kept in the preferences. */
@Synchronized
fun reportWithRule(key: String, rule: ReportRule, command: () -> Unit) {
    val history = JSONObject(PreferencesUtil.getString(StorageKeys.internalReportConfiguration, null) ?: "{}")
    val save = { PreferencesUtil.putString(StorageKeys.internalReportConfiguration, history.toString()) }
    rule.tryExecute(
        System.currentTimeMillis(),
        history.optString(key, null)?.let { Gson().fromJson(it, ReportedInfoContainer::class.java) },
        { info -> history.put(key, Gson().toJson(info)); save() },
        { history.remove(key); save() },
        command
    )
}
