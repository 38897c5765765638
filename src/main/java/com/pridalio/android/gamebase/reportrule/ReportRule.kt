package com.pridalio.android.gamebase.reportrule

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

/**
 * 리포트 실행 여부를 결정짓기 위한 인터페이스
 *
 */
interface ReportRule {

    /**
     * Rules returning false never take the shortcut in tryExecute. A missing record is instead
     * passed to execute as a fresh one.
     */
    fun isEnabled(): Boolean = true
    /**
     * 리포트 실행 여부를 결정하는 조건에서 True Case에 해당하는 모든 이벤트 실행이 끝났는지를 알려주기 위한 onFinished를 반드시 불러야한다.
     *
     * 이 함수에서 기록을 남길 시 saveHistoryFunc를 호출시켜야한다.
     *
     * 리포트 실행 전 호출되어야 하는 이벤트는 onIgnored를 호출하면 된다. (삭제되었거나, 서버에서 이미 리포트를 받은 시간 이후에 저장되는 기록을 말한다.)
     *
     * resetHistoryFunc는 기록을 초기화 하는 이벤트이지 필수는 아니다
     *
     *
     * <br></br> 알람 리포트가 코마나 로그 데이터 중에 하나일 수도 있으므로 이 두개를 구분지어야 한다. (실행되야하는 조건이 다름)
     *
     * 코마 때문에 결정되는 장전인지, 로그 조건 때문에 결정되는 장전인지 확실하게 하기 위해서 로그관련 명령어가 실행되었을 경우 reportLogTime에 시간을
     * 기록해 판단하게 조건을 만들어야 한다.
     *
     *
     * @param currTime       현재시간
     * @param reportedInfo   데이터 레포지토리에서 갖고온 리포트 기록
     * @param saveHistoryFunc 현재 조건을 통해 기록을 저장하게 하는 명령어
     * @param commandFunc    리포트 조건을 충족시켰을 때 실행시킬 기능
     * @param onIgnored      리포트 전 실행시킬 기능 (예, Main모듈에 리포트 결과 onBefore... 중)
     * @param onFinished     commandFunc 포함 모든 기능 종료를 알리는 Callback
     */
    fun execute(currTime: Long,
                reportedInfo: ReportedInfoContainer,
                saveHistoryFunc: (ReportedInfoContainer) -> Unit,
                resetHistoryFunc: () -> Unit,
                commandFunc: () -> Unit,
                onIgnored: (() -> Unit)? = null,
                onFinished: (() -> Unit)? = null)


    /**
     *
     *
     * execute에 넣어주는 reportedInfo 파라미터가 없을시 곧바로 실행시키기 위함
     *
     */
    fun tryExecute(currTime: Long,
                   reportedInfo: ReportedInfoContainer?,
                   saveHistoryFunc: (ReportedInfoContainer) -> Unit,
                   resetHistoryFunc: () -> Unit,
                   commandFunc: () -> Unit,
                   onIgnored: (() -> Unit)? = null,
                   onFinished: (() -> Unit)? = null) {

        // 기록 정보가 없고 규칙이 활성화된 경우 새 기록을 저장하고 곧바로 실행한다.
        val newInfo = ReportedInfoContainer(currTime, currTime)
        // Only a missing record on an enabled rule takes this path. It stores a record with both
        // times set to currTime and runs the command at once, without going through execute.
        if (reportedInfo == null  && isEnabled()) {
            saveHistoryFunc(newInfo)
            commandFunc()
            onFinished?.invoke()
            return
        }

        // A disabled rule with no record receives newInfo here, so its own execute logic decides
        // the first call.
        execute(currTime, reportedInfo ?: newInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
    }

}
