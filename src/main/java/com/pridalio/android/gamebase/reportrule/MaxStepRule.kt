/*
 * Counts repeated calls in intervalStep and runs the command only when the count reaches maxStep,
 * after clearing the record through resetHistoryFunc. Because isEnabled is false, tryExecute with
 * no record does not report at once; it passes a record built from currTime into execute.
 */
package com.pridalio.android.gamebase.reportrule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

class MaxStepRule(private val maxStep : Int = 5) : ReportRule {
    override fun isEnabled(): Boolean  = false

    override fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {

        val nextStep : Int = reportedInfo.intervalStep + 1

        // With maxStep 5, stored steps 0 to 3 advance by one and restamp both times, while a
        // stored step of 4 gives nextStep 5, which resets the record and runs the command.
        if ( nextStep < maxStep ) {
            saveHistoryFunc(reportedInfo.copy(initIssueTime = currTime, lastIssueTime = currTime, intervalStep = nextStep))
            onFinished?.invoke()
        } else {
            resetHistoryFunc()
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
