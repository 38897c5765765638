package com.pridalio.android.gamebase.internalreport.rule

/** What a report rule keeps of one report: when it was first and last sent, its step, whether it recurred. */
data class ReportedInfoContainer(
    val initIssueTime: Long,
    val lastIssueTime: Long = initIssueTime,
    val intervalStep: Int = 0,
    val issueOccurred: Boolean = false
)
