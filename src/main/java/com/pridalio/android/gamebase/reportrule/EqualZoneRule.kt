/*
 * Decides whether a report command runs. During an initial window measured from initIssueTime, it
 * allows at most one report per equalZoneUnit. Once that window has passed, or a step above zero
 * has been recorded, it passes the same arguments to an ExponentialRule. State lives only in the
 * ReportedInfoContainer that the caller passes in and saves back through saveHistoryFunc.
 */
package com.pridalio.android.gamebase.reportrule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 코마와 로그에서 공통적으로 사용하는 리포트 실행 여부를 판단하는 조건
 *
 */
class EqualZoneRule(
    val equalZoneUnit: Long = 3600000L, // 1h
    val equalZonePeriod: Long = 24 * 3600000L, // 24h
    val intervalUnit: Long = 24 * 3600000L,
    val expBase: Double = 2.0,
    val maxStep: Int = 5,
    private val nextRule: ExponentialRule = ExponentialRule(true, intervalUnit, expBase, maxStep)
) : ReportRule {

    override fun isEnabled(): Boolean {
        return super.isEnabled()
    }

    override fun execute(
        currTime: Long, reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer)-> Unit, resetHistoryFunc: () -> Unit, commandFunc: () -> Unit, onIgnored: (() -> Unit)?, onFinished: (() -> Unit)?
    ) {
        // A positive step means the exponential phase has already begun, so both windows below are
        // skipped.
        if (reportedInfo.intervalStep > 0) {
            nextRule.execute(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
            return
        }

        // With the defaults, a record last issued at 0 ignores a call at 30 minutes but reports
        // one at 2 hours.
        if (currTime - reportedInfo.lastIssueTime < equalZoneUnit) {
            // 리포트 전 실행시켜여할 명령어 실행
            onIgnored?.invoke()
            onFinished?.invoke()
        } else if (currTime - reportedInfo.initIssueTime >= equalZonePeriod) {
            // 일반구간에서 제외된 경우
            nextRule.execute(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
        } else {
            // Only lastIssueTime moves here; initIssueTime stays put, so the 24-hour window keeps
            // counting from the first issue.
            saveHistoryFunc(reportedInfo.copy(lastIssueTime = currTime, issueOccurred = true))
            commandFunc()
            onFinished?.invoke()
        }
    }

    override fun tryExecute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        super.tryExecute(
            currTime,
            reportedInfo,
            saveHistoryFunc,
            resetHistoryFunc,
            commandFunc,
            onIgnored,
            onFinished
        )
    }
}
