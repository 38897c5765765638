// Interim: the login wrapper reports each call through these, and the IdP manager an adapter
// version mismatch; their real declarations (GamebaseInternalReport; getInternalReport and
// reportVersionMismatched in GamebaseInternalReportKt.kt, logger issue) can't compile yet. Until
// then there is no report. Delete this file when that one joins the build.
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

internal fun getInternalReport(context: Context? = null): GamebaseInternalReport? = null

interface GamebaseInternalReport {
    fun reportLogin(providerName: String, params: Map<String, Any?>, exception: GamebaseException?)
    fun reportLoginForLastLoggedInProvider(providerName: String?, params: Map<String, Any?>, exception: GamebaseException?)
    fun reportLoginWithCredential(credentialInfo: Map<String, Any?>?, exception: GamebaseException?)
    fun reportChangeLogin(credentialInfo: Map<*, *>?, ticket: ForcingMappingTicket?, exception: GamebaseException?)
    fun reportLogout(exception: GamebaseException?, additionalInfo: Map<String, Any?>?)
    fun reportAddMapping(providerName: String?, additionalInfo: Map<String, Any?>?, exception: GamebaseException?)
    fun reportAddMappingWithCredential(credentialInfo: Map<String, Any?>?, exception: GamebaseException?)
    fun reportAddMappingForcibly(forcingMappingKey: String, providerName: String, additionalInfo: Map<String, Any?>?, exception: GamebaseException?)
    fun reportAddMappingForciblyWithCredential(forcingMappingKey: String, credentialInfo: Map<String, Any?>, exception: GamebaseException?)
    fun reportAddMappingForciblyWithTicket(ticket: ForcingMappingTicket, exception: GamebaseException?)
    fun reportWithdraw(exception: GamebaseException?)
    fun reportRequestTemporaryWithdrawal(exception: GamebaseException?)
    fun reportCancelTemporaryWithdrawal(exception: GamebaseException?)
    fun reportIssueTransferAccount(info: TransferAccountInfo?, exception: GamebaseException?)
    fun reportQueryTransferAccount(info: TransferAccountInfo?, exception: GamebaseException?)
    fun reportRenewTransferAccount(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, exception: GamebaseException?)
    fun reportTransferAccountWithIdPLogin(accountId: String?, token: AuthToken?, exception: GamebaseException?)
}

internal fun reportVersionMismatched(funcName: String, errorLog: String) {
    logError("$funcName: $errorLog")
}
