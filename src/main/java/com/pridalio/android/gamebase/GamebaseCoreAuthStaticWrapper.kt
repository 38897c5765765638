package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.auth.cache.AuthCredential
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.util.ValidationUtil
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Gamebase 인증 기능을 정적 메서드로 호출할 수 있도록 감싼 래퍼
 */
class GamebaseCoreAuthStaticWrapper {

    /**
     * All entry points live in this companion object and are marked JvmStatic, so Java callers
     * reach them as static methods of the class. The class keeps no instance state of its own;
     * each public function works from state read through GamebaseCore.getInstance() at call time.
     */
    companion object {

        /**
         * Tag passed to Logger.w for every warning logged by these functions.
         */
        private const val TAG = "GamebaseCoreAuthStaticWrapper"
        /**
         * Error domain for the INVALID_PARAMETER and NOT_INITIALIZED errors created here.
         * Not-playable launching errors use the literal "Launching" domain instead, so the domain
         * shows whether a failure came from these argument and state checks or from the launching
         * status.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper"

        /**
         * Last Logged In Provider 를 요청
         *
         * @param callback 요청 결과 콜백. 성공 시 최종 로그인한 provider name 을 반환한다.
         */
        @JvmStatic
        fun requestLastLoggedInProvider(callback: GamebaseDataCallback<String>?) {
            // When uninitialized, the callback receives code 1 after the warning is logged.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "requestLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // A null auth object after initialization reaches the callback as the same
            // NOT_INITIALIZED error, from this wrapper's domain, that the uninitialized case
            // produces.
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth != null) {
                auth.requestLastLoggedInProvider(callback)
            } else {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            }
        }

        /**
         * 최종 로그인한 provider 를 반환
         *
         * @return 최종 로그인한 provider 의 name
         */
        @JvmStatic
        fun getLastLoggedInProvider(): String? {
            // Synchronous counterpart of requestLastLoggedInProvider: it answers immediately
            // instead of through a callback. Null covers several cases: core not initialized, no
            // auth object, or whatever null the auth object itself returns.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getLastLoggedInProvider()
        }

        /**
         * 최종 로그인한 provider 로 로그인
         *
         * @param activity [Activity]
         * @param additionalInfo 추가로 필요한 정보를 담고 있는 Key-Value Pair 타입의 [Map]
         * @param callback 로그인 결과 콜백. 성공 시 발급받은 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun loginForLastLoggedInProvider(activity: Activity?, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {

            // The activity is checked first and registered with GamebaseCore before the
            // initialization check. As a result, a call that later fails with NOT_INITIALIZED has
            // still replaced the core's current activity.
            if (activity == null) {
                Logger.w(TAG, "loginForLastLoggedInProvider() : activity is null")
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "loginForLastLoggedInProvider() : activity is null")
                callback?.onCallback(null, error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Whether to report is decided once, up front: it needs a report object for this
            // application context and a non-empty last logged-in provider. The boolean is captured
            // by the login lambda below, so later changes to the stored provider do not change
            // whether this call's result is reported.
            val isCallWorkflowReport = getInternalReport(activity.applicationContext) != null && !ValidationUtil.EmptyStringChecker.isNullOrEmpty(Gamebase.getLastLoggedInProvider())
            // Read before the login starts, so every report from this call names the provider that
            // was attempted, even if a successful login changes the stored value.
            val lastLoggedInProviderName: String? = Gamebase.getLastLoggedInProvider()
            // This parameter snapshot is taken before any check and reused unchanged in every
            // report below. Unlike onProviderLoginToken, it is not rebuilt after a successful
            // login.
            val paramMapForInternalReport: MutableMap<String, Any?> = createLoginParams()
            // Each failure branch in this method calls back first and then, if reporting was
            // enabled above, reports with the same provider name and parameter snapshot.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)

                if (isCallWorkflowReport) {
                    // Workflow 리포트
                    val internalReport = getInternalReport(activity.applicationContext)
                    internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProviderName, paramMapForInternalReport, error)
                }
                return
            }
            // This path uses the launching status already held by GamebaseCore instead of
            // requesting a new one. A null status skips the playable check entirely and lets the
            // login go ahead.
            val launchingStatus: LaunchingStatus? = GamebaseCore.getInstance().getLaunchingStatus()
            if (launchingStatus != null && !GamebaseCore.isPlayable(launchingStatus.code)) {
                // The launching code and message are kept inside the AUTH_NOT_PLAYABLE error as
                // its cause, so callers can see both the auth-level code and the launching status
                // that blocked them.
                val error: GamebaseException = GamebaseError.newError(
                        "Launching",
                        GamebaseError.AUTH_NOT_PLAYABLE,
                        GamebaseException("Launching",
                                launchingStatus.code,
                                launchingStatus.message))
                callback?.onCallback(null, error)

                if (isCallWorkflowReport) {
                    // Workflow 리포트
                    val internalReport = getInternalReport(activity.applicationContext)
                    internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProviderName, paramMapForInternalReport, error)
                }
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth != null) {
                // The lambda passes the auth result to the caller's callback first, and only
                // afterwards hands the same error value to the report. The report step therefore
                // runs once per completed login attempt, whether it succeeded or failed.
                auth.loginForLastLoggedInProvider(activity, additionalInfo) { authToken, error ->
                    // 로그인 결과 콜백
                    callback?.onCallback(authToken, error)

                    // Workflow 리포트
                    if (isCallWorkflowReport) {
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProviderName, paramMapForInternalReport, error)
                    }
                }
            } else {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            }
        }


        /**
         * 기기에 저장된 로그인 토큰 삭제
         *
         * @param activity [Activity]
         * @param callback 로그아웃 결과 콜백
         */
        @JvmStatic
        fun logout(activity: Activity?, callback: GamebaseCallback?) {
            // Convenience overload with no additional info. The report object is looked up from
            // the activity's application context; a null activity passes a null context to
            // getInternalReport and is then rejected by the full overload.
            logout(activity, null, getInternalReport(activity?.applicationContext), callback)
        }

        /**
         * Same as the two-argument overload, but the caller's additional info is forwarded both to
         * the auth logout call and, without null keys, to the report.
         */
        @JvmStatic
        fun logout(activity: Activity?, additionalInfo: Map<String?, Any?>?, callback: GamebaseCallback?) {
            logout(activity, additionalInfo, getInternalReport(activity?.applicationContext), callback)
        }

        /**
         * 기기에 저장된 로그인 토큰 삭제
         *
         * @param activity [Activity]
         * @param additionalInfo 추가 정보
         * @param internalReport Workflow 리포트에 사용할 [GamebaseInternalReport]
         * @param callback 로그아웃 결과 콜백
         */
        @JvmStatic
        fun logout(activity: Activity?, additionalInfo: Map<String?, Any?>?, internalReport: GamebaseInternalReport?, callback: GamebaseCallback?) {
            // Every branch of this logout reports with a copy of additionalInfo that has null keys
            // removed; a null map is reported as null.
            if (activity == null) {
                Logger.w(TAG, "logout() : activity is null")
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "logout() : activity is null")
                callback?.onCallback(error)
                internalReport?.reportLogout(error, sanitizeKeys(additionalInfo))
                return
            }
            // The activity becomes GamebaseCore's current one only after the null check. The
            // remaining checks live in logoutInternal so they can also be reached without this
            // activity check.
            GamebaseCore.getInstance().setActivity(activity)
            logoutInternal(activity, additionalInfo, internalReport, callback)
        }

        /**
         * activity 를 확인하지 않고 로그아웃
         */
        @JvmStatic
        fun logoutInternal(activity: Activity?, additionalInfo: Map<String?, Any?>?, internalReport: GamebaseInternalReport?, callback: GamebaseCallback?) {
            // Public and JvmStatic, so callers may route a null activity straight through to
            // auth.logout. The initialization check still applies, and its failure is both called
            // back and reported.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "logout() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(error)
                internalReport?.reportLogout(error, sanitizeKeys(additionalInfo))
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth != null) {
                // The sanitized copy of additionalInfo is made inside the callback, after logout
                // finishes, so it reflects the map's contents at that moment rather than at call
                // time.
                auth.logout(activity, additionalInfo) { error: GamebaseException? ->
                    // logout 결과 콜백
                    callback?.onCallback(error)

                    // Workflow 리포트
                    internalReport?.reportLogout(error, sanitizeKeys(additionalInfo))
                }
            } else {
                callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            }
        }

        /**
         * Logs in with credentials built by the caller. internalLogin performs the activity,
         * initialization and launching checks, and this wrapper adds reporting. Because
         * internalLogin answers every outcome through this lambda, the report runs after the
         * callback for each result, including internalLogin's early failures, and receives the
         * credential map without null keys.
         */
        @JvmStatic
        fun loginWithCredential(activity: Activity?, credentialInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            internalLogin(activity, credentialInfo) { authToken, exception ->
                callback?.onCallback(authToken, exception)

                // The report object is looked up from the activity's context at callback time. For
                // a null activity, the context passed is null.
                val internalReport = getInternalReport(activity?.applicationContext)
                internalReport?.reportLoginWithCredential(sanitizeKeys(credentialInfo), exception)
            }
        }

        /**
         * 다른 아이디 프로바이더로 로그인을 진행
         *
         * @param activity [Activity]
         * @param forcingMappingTicket 로그인이 필요한 [ForcingMappingTicket]
         * @param callback 로그인 결과 콜백. 성공 시 발급받은 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun changeLogin(activity: Activity?, forcingMappingTicket: ForcingMappingTicket?, callback: GamebaseDataCallback<AuthToken>?) {
            // A null ticket is reported with an empty parameter map. In this branch the report is
            // made before the callback is invoked, the reverse of the order used after a login.
            if (forcingMappingTicket == null) {
                val logMsg = "changeLogin() : 'forcingMappingTicket' is null"
                Logger.w(TAG, logMsg)
                val exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER,
                        logMsg)
                // Workflow 리포트
                val internalReport = getInternalReport(activity?.applicationContext)
                internalReport?.reportChangeLogin(HashMap<String, Any>(), forcingMappingTicket, exception)
                callback?.onCallback(null, exception)
                return
            }
            // The ticket is converted into a credential map with three fixed entries: the ticket's
            // idPCode as provider_name, its access token as gamebase_access_token, and
            // ignore_already_logged_in set to true. For example, a ticket whose subCode and
            // extraParams are both null yields exactly these three entries.
            val credentialInfo: MutableMap<String?, Any?> = HashMap()
            credentialInfo["provider_name"] = forcingMappingTicket.idPCode
            credentialInfo["gamebase_access_token"] = forcingMappingTicket.accessToken
            credentialInfo["ignore_already_logged_in"] = true

            // Optional ticket fields are added only when present, so the map never holds sub_code
            // or extra_params with a null value.
            val subCode = forcingMappingTicket.subCode
            if (subCode != null) {
                credentialInfo["sub_code"] = subCode
            }

            val extraParams: Map<String?, Any?>? = forcingMappingTicket.extraParams
            if (extraParams != null) {
                credentialInfo["extra_params"] = extraParams
            }

            // toMap() hands internalLogin a separate read-only copy, while the report below
            // receives the mutable map built here. Both hold the same entries, because the local
            // map is not modified after this point.
            internalLogin(activity, credentialInfo.toMap()) { authToken, exception ->
                callback?.onCallback(authToken, exception)

                // Workflow 리포트
                val internalReport = getInternalReport(activity?.applicationContext)
                internalReport?.reportChangeLogin(credentialInfo, forcingMappingTicket, exception)
            }
        }

        /**
         * 로그인한 아이디 프로바이더와 매핑된 정보를 조회
         *
         * @return 매핑된 아이디 프로바이더 name 목록 [List]
         */
        @JvmStatic
        fun getAuthMappingList(): List<String?>? {
            // The getters below share one shape: null when the core is uninitialized, otherwise
            // the auth object's answer, or null when there is no auth object. Only the
            // provider-specific ones add checks on the name.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getAuthMappingList()
        }

        /**
         * Follows the same getter shape: it returns the auth object's ban information and logs
         * only in the uninitialized case.
         */
        @JvmStatic
        fun getBanInfo(): BanInfo? {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getBanInfo()
        }

        /**
         * 로그인한 아이디 프로바이더의 인증 정보를 반환
         *
         * @param providerName 아이디 프로바이더 name
         * @return 아이디 프로바이더 인증 정보
         */
        @JvmStatic
        fun getAuthProviderProfile(providerName: String?): AuthProviderProfile? {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // A null or empty name returns null without consulting auth. Otherwise the name is
            // lower-cased with the device's default locale before lookup, so "Google" and "google"
            // find the same profile.
            if (providerName == null || providerName.length == 0) {
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getAuthProviderProfile(providerName.lowercase(Locale.getDefault()))
        }

        /**
         * 로그인한 아이디 프로바이더의 인증 토큰을 반환
         *
         * @param providerName 아이디 프로바이더 name
         * @return 아이디 프로바이더 인증 토큰
         */
        @JvmStatic
        fun getAuthProviderAccessToken(providerName: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // Same name rules as getAuthProviderProfile: a null or empty name gives null, and
            // otherwise the lower-cased name is looked up.
            if (providerName == null || providerName.length == 0) {
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getAuthProviderAccessToken(providerName.lowercase(Locale.getDefault()))
        }

        /**
         * 로그인한 아이디 프로바이더의 UserID 를 반환
         *
         * @param providerName 아이디 프로바이더 name
         * @return 아이디 프로바이더 UserID
         */
        @JvmStatic
        fun getAuthProviderUserID(providerName: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // Only null is rejected here. An empty name is lower-cased and passed on to the auth
            // object, unlike in the two provider getters above.
            if (providerName == null) {
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getAuthProviderUserID(providerName.lowercase(Locale.getDefault()))
        }

        /**
         * Gamebase의 고유 아이디 UserID 를 반환
         *
         * @return Gamebase 의 고유 아이디 UserID
         */
        @JvmStatic
        fun getUserID(): String? {
            // Like getAccessToken below, this returns the auth object's value directly, or null
            // when uninitialized or when there is no auth object.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getUserID()
        }

        /**
         * Gamebase 의 액세스 토큰을 반환
         *
         * @return Gamebase 로그인 토큰
         */
        @JvmStatic
        fun getAccessToken(): String? {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().getAuth()?.getAccessToken()
        }

        /**
         * 해당 아이디 프로바이더의 매핑을 해제
         *
         * @param activity [Activity]
         * @param providerName 해당 아이디 프로바이더의 name
         * @param callback 매핑 해제 결과 콜백
         */
        @JvmStatic
        fun removeMapping(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
            // Only the activity is checked up front. providerName is checked inside the
            // launching-status callback, so a null name still triggers a status request before it
            // fails.
            if (activity == null) {
                Logger.w(TAG, "removeMapping() : activity is null")
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "removeMapping() : activity is null")
                callback?.onCallback(error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The launching status is requested fresh here. Only a successful, playable status
            // leads to the auth call; none of the outcomes in this method are reported.
            if (GamebaseCore.getInstance().isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            // A null providerName is answered with INVALID_PARAMETER only after
                            // the status has come back playable.
                            if (providerName == null) {
                                Logger.w(TAG, "removeMapping() : providerName is null")
                                val nullError: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "removeMapping() : providerName is null")
                                callback?.onCallback(nullError)
                            } else {
                                val auth = GamebaseCore.getInstance().getAuth()
                                if (auth != null) {
                                    // The caller's callback is passed straight to
                                    // auth.removeMapping, so the result reaches the caller with
                                    // nothing added on the way.
                                    auth.removeMapping(activity, providerName, callback)
                                } else
                                    callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(launchingError)
                        }
                    } else {
                        // An error from the status request reaches the caller unchanged, keeping
                        // its original domain and code.
                        callback?.onCallback(error)
                    }
                }
            } else {
                Logger.w(TAG, "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(error)
            }
        }

        /**
         * 이미 매핑된 계정과의 정보를 강제로 매핑
         *
         * @param activity [Activity]
         * @param providerName 변경할 아이디 프로바이더의 name
         * @param forcingMappingKey 강제로 매핑할 키
         * @param additionalInfo 추가 정보
         * @param callback 매핑 결과 콜백. 성공 시 변경된 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun addMappingForcibly(activity: Activity?, providerName: String?, forcingMappingKey: String?, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            // The three required arguments are checked in the order activity, providerName,
            // forcingMappingKey. The first null one fails with INVALID_PARAMETER, and these early
            // failures are not reported. The activity is registered with GamebaseCore only after
            // all three checks pass.
            if (activity == null) {
                val logMessage = "addMappingForcibly() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (providerName == null) {
                val logMessage = "addMappingForcibly() : providerName is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingKey == null) {
                val logMessage = "addMappingForcibly() : forcingMappingKey is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (GamebaseCore.getInstance().isInitialized()) {
                // From here on, each completed outcome, including status errors and a non-playable
                // status, is passed to the callback and then reported with the key, the provider
                // name and additionalInfo without null keys.
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            val auth = GamebaseCore.getInstance().getAuth()
                            if (auth != null) {
                                // auth receives the caller's additionalInfo exactly as given; only
                                // the copy sent to the report has its null keys stripped.
                                auth.addMappingForcibly(
                                        activity, providerName, forcingMappingKey, additionalInfo) { authToken: AuthToken?, exception ->
                                    // 매핑 결과 콜백
                                    callback?.onCallback(authToken, exception)

                                    // Workflow 리포트
                                    val internalReport = getInternalReport(activity.applicationContext)
                                    internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, sanitizeKeys(additionalInfo), exception)
                                }
                            } else {
                                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(null, launchingError)
                            val internalReport = getInternalReport(activity.applicationContext)
                            internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, sanitizeKeys(additionalInfo), launchingError)
                        }
                    } else {
                        callback?.onCallback(null, error)
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, sanitizeKeys(additionalInfo), error)
                    }
                }
            } else {
                // Uninitialized core: after the warning, both the callback and the report receive
                // NOT_INITIALIZED from this wrapper's domain.
                val logMessage = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, sanitizeKeys(additionalInfo), error)
            }
        }

        /**
         * 이미 매핑된 계정과의 정보를 강제로 매핑
         *
         * @param activity [Activity]
         * @param credentialInfo 인증에 필요한 정보를 담고 있는 Key-Value Pair 타입의 [Map]
         * @param forcingMappingKey 강제로 매핑할 키
         * @param callback 매핑 결과 콜백. 성공 시 변경된 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun addMappingForcibly(activity: Activity?, credentialInfo: Map<String?, Any?>?, forcingMappingKey: String?, callback: GamebaseDataCallback<AuthToken>?) {
            // Credential overload: it uses the same argument checks and launching flow as the
            // provider overload, but with credentialInfo in place of providerName.
            if (activity == null) {
                val logMessage = "addMappingForcibly() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (credentialInfo == null) {
                val logMessage = "addMappingForcibly() : credentialInfo is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingKey == null) {
                val logMessage = "addMappingForcibly() : forcingMappingKey is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (GamebaseCore.getInstance().isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            // The AuthCredential is built from the raw map, null keys included,
                            // and only once the status is playable. The sanitized copy exists only
                            // for the report.
                            val credential = AuthCredential(credentialInfo)
                            val auth = GamebaseCore.getInstance().getAuth()
                            if (auth != null) {
                                auth.addMappingForciblyWithCredential(
                                        activity, credential, forcingMappingKey) { authToken: AuthToken?, exception ->
                                    // 매핑 결과 콜백
                                    callback?.onCallback(authToken, exception)

                                    // Workflow 리포트
                                    val internalReport = getInternalReport(activity.applicationContext)
                                    // credentialInfo was checked for null above, so sanitizeKeys
                                    // returns a map here and the mapOf() fallback is not reached.
                                    internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, sanitizeKeys(credentialInfo) ?: mapOf(), exception)
                                }
                            } else {
                                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(null, launchingError)
                            val internalReport = getInternalReport(activity.applicationContext)
                            internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, sanitizeKeys(credentialInfo) ?: mapOf(), launchingError)
                        }
                    } else {
                        callback?.onCallback(null, error)
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, sanitizeKeys(credentialInfo) ?: mapOf(), error)
                    }
                }
            } else {
                val logMessage = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, sanitizeKeys(credentialInfo) ?: mapOf(), error)
            }
        }

        /**
         * 이미 매핑된 계정과의 정보를 강제로 매핑
         *
         * @param activity [Activity]
         * @param forcingMappingTicket 강제 매핑에 필요한 [ForcingMappingTicket]
         * @param callback 매핑 결과 콜백. 성공 시 변경된 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun addMappingForcibly(activity: Activity?, forcingMappingTicket: ForcingMappingTicket?, callback: GamebaseDataCallback<AuthToken>?) {
            // Ticket overload: it checks the activity and the ticket, then follows the same
            // launching flow. The ticket object itself goes to auth and to the report, so no
            // parameter map is built.
            if (activity == null) {
                val logMessage = "addMappingForcibly() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingTicket == null) {
                val logMessage = "addMappingForcibly() : forcingMappingTicket is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (GamebaseCore.getInstance().isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            val auth = GamebaseCore.getInstance().getAuth()
                            if (auth != null) {
                                auth.addMappingForciblyWithTicket(
                                        activity, forcingMappingTicket) { authToken: AuthToken?, exception: GamebaseException? ->
                                    // 매핑 결과 콜백
                                    callback?.onCallback(authToken, exception)

                                    // Workflow 리포트
                                    val internalReport = getInternalReport(activity.applicationContext)
                                    internalReport?.reportAddMappingForciblyWithTicket(forcingMappingTicket, exception)
                                }
                            } else {
                                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(null, launchingError)
                            val internalReport = getInternalReport(activity.applicationContext)
                            internalReport?.reportAddMappingForciblyWithTicket(forcingMappingTicket, launchingError)
                        }
                    } else {
                        callback?.onCallback(null, error)
                        // Workflow 리포트
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportAddMappingForciblyWithTicket(forcingMappingTicket, error)
                    }
                }
            } else {
                val logMessage = "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMappingForciblyWithTicket(forcingMappingTicket, error)
            }
        }

        /**
         * 아이디 프로바이더에 매핑된 정보 추가
         *
         * @param activity [Activity]
         * @param credentialInfo 인증에 필요한 정보를 담고 있는 Key-Value Pair 타입의 [Map]
         * @param callback 매핑 결과 콜백. 성공 시 변경된 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun addMapping(activity: Activity?, credentialInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            if (activity == null) {
                val logMessage = "addMapping() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                // With no activity there is no context to find the report by, so getInternalReport()
                // supplies it. The failure is reported with an empty map.
                val internalReport = getInternalReport()
                internalReport?.reportAddMappingWithCredential(mapOf(), error)
                return
            }
            // A null credential map is reported with an empty map, since there is nothing to
            // sanitize.
            if (credentialInfo == null) {
                val logMessage = "addMapping() : credentialInfo is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMappingWithCredential(mapOf(), error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (GamebaseCore.getInstance().isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            // The credential wrapper is created inside the status callback, only
                            // after playability is confirmed.
                            val credential = AuthCredential(credentialInfo)
                            val auth = GamebaseCore.getInstance().getAuth()
                            if (auth != null) {
                                auth.addMappingWithCredential(
                                        activity, credential) { authToken: AuthToken?, exception: GamebaseException? ->
                                    // 매핑 결과 콜백
                                    callback?.onCallback(authToken, exception)

                                    // Workflow 리포트
                                    val internalReport = getInternalReport(activity.applicationContext)
                                    // credentialInfo is non-null on this path, so the report
                                    // always gets a map, with null keys removed.
                                    internalReport?.reportAddMappingWithCredential(sanitizeKeys(credentialInfo), exception)
                                }
                            } else {
                                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(null, launchingError)
                            val internalReport = getInternalReport(activity.applicationContext)
                            internalReport?.reportAddMappingWithCredential(sanitizeKeys(credentialInfo), launchingError)
                        }
                    } else {
                        callback?.onCallback(null, error)
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportAddMappingWithCredential(sanitizeKeys(credentialInfo), error)
                    }
                }
            } else {
                val logMessage = "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMappingWithCredential(sanitizeKeys(credentialInfo), error)
            }
        }

        /**
         * 아이디 프로바이더에 매핑된 정보 추가
         *
         * @param activity [Activity]
         * @param providerName 매핑할 아이디 프로바이더의 name
         * @param additionalInfo 추가 정보
         * @param callback 매핑 결과 콜백. 성공 시 변경된 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun addMapping(activity: Activity?, providerName: String?, additionalInfo: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            if (activity == null) {
                val logMessage = "addMapping() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport()
                // Reported through getInternalReport() because there is no activity context.
                // providerName may still be null here.
                internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), error)
                return
            }
            // A null providerName is reported with that null name and the sanitized
            // additionalInfo, before the activity is registered with GamebaseCore.
            if (providerName == null) {
                val logMessage = "addMapping() : providerName is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (GamebaseCore.getInstance().isInitialized()) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus: LaunchingStatus?, error: GamebaseException? ->
                    // 상태 체크 콜백
                    if (error == null && launchingStatus != null) {
                        if (GamebaseCore.isPlayable(launchingStatus.code)) {
                            val auth = GamebaseCore.getInstance().getAuth()
                            if (auth != null) {
                                // Unlike login, this call passes providerName to auth.addMapping
                                // as given, with no lower-casing.
                                auth.addMapping(
                                        activity, providerName, additionalInfo) { authToken: AuthToken?, exception ->
                                    // 매핑 결과 콜백
                                    callback?.onCallback(authToken, exception)

                                    // Workflow 리포트
                                    val internalReport = getInternalReport(activity.applicationContext)
                                    internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), exception)
                                }
                            } else {
                                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                            }
                        } else {
                            val launchingError: GamebaseException = GamebaseError.newError(
                                    "Launching",
                                    GamebaseError.AUTH_NOT_PLAYABLE,
                                    GamebaseException("Launching",
                                            launchingStatus.code,
                                            launchingStatus.message))
                            callback?.onCallback(null, launchingError)
                            val internalReport = getInternalReport(activity.applicationContext)
                            internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), launchingError)
                        }
                    } else {
                        callback?.onCallback(null, error)
                        val internalReport = getInternalReport(activity.applicationContext)
                        internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), error)
                    }
                }
            } else {
                val logMessage = "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportAddMapping(providerName, sanitizeKeys(additionalInfo), error)
            }
        }

        /**
         * Gamebase 에서 사용자 탈퇴
         *
         * @param activity [Activity]
         * @param callback 탈퇴 결과 콜백
         */
        @JvmStatic
        fun withdraw(activity: Activity?, callback: GamebaseCallback?) {
            // Withdraw checks the activity and then initialization, reporting each failure. It
            // calls auth.withdraw directly, with no launching-status check, unlike the mapping
            // methods.
            if (activity == null) {
                val logMessage = "withdraw() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(error)
                // Workflow 리포트
                val internalReport = getInternalReport()
                internalReport?.reportWithdraw(error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "withdraw() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(error)
                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportWithdraw(error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // The callback runs first, then the report with the same error. The report receives
            // only the error, not the activity.
            auth.withdraw(activity) { error: GamebaseException? ->
                // 탈퇴 결과 콜백
                callback?.onCallback(error)

                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportWithdraw(error)
            }
        }

        /**
         * Transfer Account 를 발급
         *
         * @param callback 발급 결과 콜백. 성공 시 [TransferAccountInfo] 를 반환한다.
         */
        @JvmStatic
        fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            // Transfer-account calls need no activity and skip the launching check. They only
            // require an initialized core and an auth object.
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                // The transfer-account methods take no activity, so every report goes through
                // getInternalReport().
                val internalReport = getInternalReport()
                internalReport?.reportIssueTransferAccount(null, error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // The issued account info and error go to the callback and then, unchanged, to the
            // report.
            auth.issueTransferAccount { transferAccountInfo, exception ->
                callback?.onCallback(transferAccountInfo, exception)
                // Workflow 리포트
                val internalReport = getInternalReport()
                internalReport?.reportIssueTransferAccount(transferAccountInfo, exception)
            }
        }

        /**
         * 발급된 Transfer Account 를 조회
         *
         * @param callback 조회 결과 콜백. 성공 시 [TransferAccountInfo] 를 반환한다.
         */
        @JvmStatic
        fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                val internalReport = getInternalReport()
                internalReport?.reportQueryTransferAccount(null, error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // Same flow as issueTransferAccount: callback first, then a report of the queried info
            // together with the error.
            auth.queryTransferAccount { transferAccountInfo, exception ->
                callback?.onCallback(transferAccountInfo, exception)
                // Workflow 리포트
                val internalReport = getInternalReport()
                internalReport?.reportQueryTransferAccount(transferAccountInfo, exception)
            }
        }

        /**
         * Transfer Account 를 갱신
         *
         * @param configuration 갱신 설정 [TransferAccountRenewConfiguration]
         * @param callback 갱신 결과 콜백. 성공 시 [TransferAccountInfo] 를 반환한다.
         */
        @JvmStatic
        fun renewTransferAccount(configuration: TransferAccountRenewConfiguration?, callback: GamebaseDataCallback<TransferAccountInfo>?) {
            // Initialization is checked before the configuration. An uninitialized call with a
            // null configuration therefore reports NOT_INITIALIZED, not INVALID_PARAMETER.
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                val internalReport = getInternalReport()
                internalReport?.reportRenewTransferAccount(configuration, null, error)
                return
            }
            if (configuration == null) {
                val message = "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null"
                Logger.w(TAG, message)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, message)
                callback?.onCallback(null, error)
                val internalReport = getInternalReport()
                internalReport?.reportRenewTransferAccount(configuration, null, error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // configuration is known to be non-null here and is reported together with the
            // returned account info.
            auth.renewTransferAccount(configuration) { transferAccountInfo, exception ->
                callback?.onCallback(transferAccountInfo, exception)
                val internalReport = getInternalReport()
                internalReport?.reportRenewTransferAccount(configuration, transferAccountInfo, exception)
            }
        }

        /**
         * Transfer Account 로 계정을 이전하여 로그인
         *
         * @param accountId Transfer Account 의 id
         * @param accountPassword Transfer Account 의 password
         * @param callback 로그인 결과 콜백. 성공 시 [AuthToken]을 반환한다.
         */
        @JvmStatic
        fun transferAccountWithIdPLogin(accountId: String?, accountPassword: String?, callback: GamebaseDataCallback<AuthToken>?) {
            // In every branch that reports, the report receives the account id and never the
            // password.
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                val internalReport = getInternalReport()
                internalReport?.reportTransferAccountWithIdPLogin(accountId, null, error)
                return
            }
            // If either value is null, the call fails with INVALID_PARAMETER. This error is
            // created without the log text appended, and the branch only calls back.
            if (accountId == null || accountPassword == null) {
                val message = "transferAccountWithIdPLogin() : accountId or accountPassword is null"
                Logger.w(TAG, message)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_PARAMETER)
                callback?.onCallback(null, error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            auth.transferAccountWithIdPLogin(accountId, accountPassword) { authToken, exception ->
                callback?.onCallback(authToken, exception)
                val internalReport = getInternalReport()
                internalReport?.reportTransferAccountWithIdPLogin(accountId, authToken, exception)
            }
        }

        /**
         * 인증 정보로 로그인한다. Launching 상태를 먼저 확인한다.
         *
         * @param activity [android.app.Activity]
         * @param paramMap 로그인에 필요한 정보를 담고 있는 Key-Value Pair 타입의 [java.util.Map]
         * @param callback 로그인 결과 콜백. 성공 시 발급받은 인증 토큰을 반환한다.
         */
        @JvmStatic
        private fun internalLogin(activity: Activity?, paramMap: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            // Shared by loginWithCredential and changeLogin, which do the reporting. This function
            // validates the input and starts the login, and every outcome, early or late, is
            // delivered through the given callback.
            if (activity == null) {
                val logMessage = "internalLogin() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            // AuthCredential wraps the map before any state check; the status callback later hands
            // it to auth.loginWithCredential.
            val credential = AuthCredential(paramMap)
            if (GamebaseCore.getInstance().isInitialized()) {
                // 서버 상태 디테일 콜백
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, exception ->
                    onInternalLoginStatus(callback, activity, credential, launchingStatus, exception)
                }
                return
            } else {
                val logMessage = "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
            }
        }

        /**
         * 임시 탈퇴를 요청
         *
         * @param callback 요청 결과 콜백. 성공 시 [TemporaryWithdrawalInfo] 를 반환한다.
         */
        @JvmStatic
        fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
            // Temporary withdrawal needs only an initialized core and an auth object; there is no
            // activity or launching check.
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)
                val internalReport = getInternalReport()
                internalReport?.reportRequestTemporaryWithdrawal(error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            // The report receives only the error, not the returned withdrawal info.
            auth.requestTemporaryWithdrawal { temporaryWithdrawalInfo, exception ->
                callback?.onCallback(temporaryWithdrawalInfo, exception)
                val internalReport = getInternalReport()
                internalReport?.reportRequestTemporaryWithdrawal(exception)
            }
        }

        /**
         * Launching 상태를 확인한 후 인증 정보로 로그인
         */
        private fun onInternalLoginStatus(callback: GamebaseDataCallback<AuthToken>?, activity: Activity, credential: AuthCredential, launchingStatus: LaunchingStatus?, error: GamebaseException?) {
            // 상태 체크 콜백
            if (error == null && launchingStatus != null) {
                // The status result decides the outcome. An error, or a missing status, is passed
                // through as is; a non-playable code becomes AUTH_NOT_PLAYABLE; a playable one
                // starts auth.loginWithCredential with the prepared credential.
                if (GamebaseCore.isPlayable(launchingStatus.code)) {
                    val auth = GamebaseCore.getInstance().getAuth()
                    if (auth != null) {
                        auth.loginWithCredential(activity, credential) { authToken: AuthToken?, exception ->
                            onTokenCallback(callback, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                    }
                } else {
                    val launchingError: GamebaseException = GamebaseError.newError(
                            "Launching",
                            GamebaseError.AUTH_NOT_PLAYABLE,
                            GamebaseException("Launching",
                                    launchingStatus.code,
                                    launchingStatus.message))
                    callback?.onCallback(null, launchingError)
                }
            } else {
                callback?.onCallback(null, error)
            }
        }

        /**
         * Credential logins that pass the status check return their result to the caller through
         * this function, unchanged.
         */
        private fun onTokenCallback(callback: GamebaseDataCallback<AuthToken>?, authToken: AuthToken?, error: GamebaseException?) {
            callback?.onCallback(authToken, error)
        }

        /**
         * null key 를 제거한 새 Map 을 반환한다.
         */
        private fun sanitizeKeys(oldMap: Map<String?, Any?>?): Map<String, Any?>? {
            // Copies the entries into a LinkedHashMap so the caller's iteration order survives,
            // dropping entries whose key is null. For example, {null: 1, "a": 2, "b": null}
            // becomes {"a": 2, "b": null}: null values are kept, and an empty input gives an empty
            // map.
            if (oldMap != null) {
                val tempMap: MutableMap<String?, Any?> = LinkedHashMap()
                for ((paramKey, value) in oldMap) {
                    if (paramKey != null) {
                        tempMap[paramKey] = value
                    }
                }
                // Every remaining key is non-null, so the !! inside mapKeys cannot throw. mapKeys
                // builds the final map with non-null String keys.
                return tempMap.mapKeys { it.key!! }
            }
            return null
        }

        /**
         * Status callback for provider login. On a playable status it starts auth.login with the
         * lower-cased provider name and the caller's original map, while paramMap is used only for
         * reporting. Errors and a non-playable status are called back and reported under the
         * original-case name.
         */
        private fun onProviderLoginStatus(callback: GamebaseDataCallback<AuthToken>?, activity: Activity, providerName: String, paramMap: MutableMap<String, Any?>, additionalInfo: Map<String?, Any?>?, launchingStatus: LaunchingStatus?, error: GamebaseException?) {
            // 상태 체크 콜백
            if (error == null && launchingStatus != null) {
                if (GamebaseCore.isPlayable(launchingStatus.code)) {
                    val lowerProviderName = providerName.lowercase(Locale.getDefault())
                    val auth = GamebaseCore.getInstance().getAuth()
                    if (auth != null) {
                        auth.login(activity, lowerProviderName, additionalInfo) { authToken, exception ->
                            onProviderLoginToken(callback, activity, providerName, paramMap, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                    }
                } else {
                    val launchingError: GamebaseException = GamebaseError.newError(
                            "Launching",
                            GamebaseError.AUTH_NOT_PLAYABLE,
                            GamebaseException("Launching",
                                    launchingStatus.code,
                                    launchingStatus.message))
                    // No login happened here, so the report uses the parameter map built before
                    // the status request.
                    callback?.onCallback(null, launchingError)

                    // Workflow 리포트
                    val internalReport = getInternalReport(activity.applicationContext)
                    internalReport?.reportLogin(providerName, paramMap, launchingError)
                }
            } else {
                callback?.onCallback(null, error)

                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportLogin(providerName, paramMap, error)
            }
        }

        /**
         * Last step of provider login: the caller is answered first, then the report is sent. A
         * rebuilt map after success no longer contains the caller's extra entries, only the state
         * held by preferences and auth at that moment; after a failure, the map from before the
         * login is reported.
         */
        private fun onProviderLoginToken(callback: GamebaseDataCallback<AuthToken>?,
                                         activity: Activity, providerName: String, paramMap: MutableMap<String, Any?>, result: AuthToken?, error: GamebaseException?) {
            callback?.onCallback(result, error)

            // 로그인 성공 시에는 로그인 이후 상태로 파라미터를 다시 만든다.
            var reportParamMap = paramMap
            if (Gamebase.isSuccess(error)) {
                reportParamMap = createLoginParams()
            }

            // Workflow 리포트
            val internalReport = getInternalReport(activity.applicationContext)
            // The provider name reported is the caller's original casing, not the lower-cased form
            // given to auth.
            internalReport?.reportLogin(providerName, reportParamMap, error)
        }

        /**
         * 아이디 프로바이더로 로그인
         *
         * @param activity [android.app.Activity]
         * @param providerName 로그인할 아이디 프로바이더의 name
         * @param oldParamMap 추가 정보
         * @param callback 로그인 결과 콜백. 성공 시 발급받은 인증 토큰을 반환한다.
         */
        @JvmStatic
        fun login(activity: Activity?, providerName: String?, oldParamMap: Map<String?, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {

            // Checks the activity and then providerName; neither failure is reported. The activity
            // is registered only once both checks pass.
            if (activity == null) {
                val logMessage = "login() : activity is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            }
            if (providerName == null) {
                val logMessage = "login() : providerName is null"
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, logMessage)
                callback?.onCallback(null, error)
                return
            } else {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Report parameters are layered: stored state from createLoginParams first, then the
            // caller's entries without null keys, then provider_name. For example, with a stored
            // last provider "p1" and a caller map {"provider_name": "x", "level": 3}, logging in
            // with "P2" reports provider_name "P2" and level 3.
            val paramMap = createLoginParams()
            val newParamMap = sanitizeKeys(oldParamMap)
            if (newParamMap != null) {
                paramMap.putAll(newParamMap)
            }
            // Set last so the requested provider overrides both the stored value and the caller's
            // value. It keeps the caller's casing; lower-casing happens only for the auth call.
            paramMap["provider_name"] = providerName
            // The auth layer later receives oldParamMap, not paramMap, so null keys reach
            // auth.login unchanged.
            if (GamebaseCore.getInstance().isInitialized()) {
                // 서버 상태 디테일 콜백
                GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, exception ->
                    onProviderLoginStatus(callback, activity, providerName, paramMap, oldParamMap, launchingStatus, exception)
                }
            } else {
                val logMessage = "login() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, error)

                // Workflow 리포트
                val internalReport = getInternalReport(activity.applicationContext)
                internalReport?.reportLogin(providerName, paramMap, error)
            }
        }

        /**
         * Builds a fresh HashMap from current state with up to four entries: provider_name,
         * thirdIdPCode, sub_code and extra_params. Each entry is added only when its value is
         * non-null. A new map is returned on each call, so callers may add to it freely.
         */
        private fun createLoginParams(): MutableMap<String, Any?> {
            val paramMap: MutableMap<String, Any?> = HashMap()

            // 1. 마지막으로 로그인한 provider name
            val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
            if (lastLoggedInProvider != null) {
                paramMap["provider_name"] = lastLoggedInProvider
            }

            // 2. thirdIdPCode
            val auth = GamebaseCore.getInstance().getAuth()
            // auth can be null here, for example when loginForLastLoggedInProvider calls this
            // before its initialization check; the thirdIdPCode entry is then left out.
            if (auth != null) {
                val thirdIdPCode = auth.getThirdIdPCode()
                if (thirdIdPCode != null) paramMap["thirdIdPCode"] = thirdIdPCode
            }

            // 3. 저장된 sub code
            var subCode: String? = null
            // Any exception while reading preferences is swallowed and treated like a missing
            // value, so a failed read only leaves sub_code out.
            try {
                subCode = PreferencesUtil.getString("gamebase_sub_code", null)
            } catch (e: java.lang.Exception) {
            }
            if (subCode != null) {
                paramMap["sub_code"] = subCode
            }

            // 4. 저장된 extra parameter
            var extraParams: MutableMap<String, Any>? = null
            // Same rule for the stored map: a read failure leaves extra_params out instead of
            // propagating out of the login path.
            try {
                extraParams = PreferencesUtil.getMap("authExtraParams")
            } catch (e: java.lang.Exception) {
            }
            if (extraParams != null) {
                paramMap["extra_params"] = extraParams
            }
            return paramMap
        }

        /**
         * 임시 탈퇴를 취소
         *
         * @param callback 임시 탈퇴 취소 결과 콜백
         */
        @JvmStatic
        fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
            // Mirrors requestTemporaryWithdrawal: initialization and auth checks first, then the
            // callback, followed by a report carrying only the error.
            if (!GamebaseCore.getInstance().isInitialized()) {
                val logMessage = "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, logMessage)
                val error: GamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(error)
                val internalReport = getInternalReport()
                internalReport?.reportCancelTemporaryWithdrawal(error)
                return
            }
            val auth = GamebaseCore.getInstance().getAuth()
            if (auth == null) {
                callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }
            auth.cancelTemporaryWithdrawal { error: GamebaseException? ->
                // 임시 탈퇴 취소 결과 콜백
                callback?.onCallback(error)

                val internalReport = getInternalReport()
                internalReport?.reportCancelTemporaryWithdrawal(error)
            }
        }

    }

}
