package com.pridalio.android.gamebase.reportrule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import kotlin.math.pow

/**
 * 코마와 로그에서 공통적으로 사용하는 리포트 실행 여부를 판단하는 조건. 지수테이블 기반
 *
 */
open class ExponentialRule(
    private val runCommandWhenUpdateStep: Boolean = true,
    val intervalUnit: Long = 24 * 3600000L, // 24h
    val expBase: Double = 2.0,
    val maxStep: Int = 3
) : ReportRule {

    override fun isEnabled(): Boolean {
        return super.isEnabled()
    }

    override fun execute(
        currTime: Long, reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit, resetHistoryFunc: () -> Unit, commandFunc: () -> Unit, onIgnored: (() -> Unit)?, onFinished: (() -> Unit)?
    ) {
        // toLong() applies to the power before multiplying, so a fractional expBase is truncated.
        // With 24h and base 2, step 2 waits 96h from initIssueTime.
        val interval = intervalUnit * expBase.pow(reportedInfo.intervalStep).toLong()
        val nextTime = reportedInfo.initIssueTime + interval

        // Before nextTime the issue is only marked as occurred. The command waits for a call at or
        // past nextTime.
        if (currTime < nextTime) {
            // 시간제한에 걸린 경우
            saveHistoryFunc(reportedInfo.copy(issueOccurred = true))
            onFinished?.invoke()
        } else {
            // 장전발송규칙을 통과한 경우
            val (intValue, runCommand) = calculateExpIntervalStep(nextTime, currTime, reportedInfo)

            // The record is built fresh rather than copied, starting at currTime. Fields other
            // than the first value and intervalStep take the container's defaults.
            saveHistoryFunc(
                ReportedInfoContainer(
                    currTime,
                    intervalStep = intValue
                )
            )

            if (runCommand) {
                commandFunc()
            }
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

    /**
     * The step advances only if an issue was marked during the wait and this call lands within the
     * next interval after nextTime. Otherwise it drops to 0 and the command runs. Example: at step
     * 0 with 24h, nextTime is init+24h, and a call before init+72h moves to step 1.
     */
    private fun calculateExpIntervalStep(
        nextTime: Long,
        currTime: Long,
        reportedInfo: ReportedInfoContainer
    ) : Pair<Int, Boolean>{
        // 종전에 장전을 로프앱에서 받았었깊, 그때부터 현재까지 다음장전 발송 시간을 넘었을 경우 고려.
        var intValue = 0
        var runCommand = true

        // maxStep 미만일 때만 step을 올린다.
        val updateStep = reportedInfo.intervalStep < maxStep
        // At maxStep the step stays the same, and the window is measured with that capped step.
        val newStep = if (updateStep) reportedInfo.intervalStep + 1 else reportedInfo.intervalStep

        // 새로운 step의 장전구간으로 접어드는 것을 확인
        val checkNewNextTime = intervalUnit * expBase.pow(newStep).toLong()

        // 종전에 발생했었고, 서버에 리포트 날린 후 현재까지 다음장전이 발동됫어야했떤 시간을 넘었을 경우 아래를 실행
        if (currTime < nextTime + checkNewNextTime && reportedInfo.issueOccurred) {

            intValue = newStep
            runCommand = runCommandWhenUpdateStep
        }

        return intValue to runCommand
    }
}
