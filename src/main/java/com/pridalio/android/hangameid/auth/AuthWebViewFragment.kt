package com.pridalio.android.hangameid.auth

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pridalio.android.hangameid.AuthActionType
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.http.ApiEndpoints
import com.pridalio.android.hangameid.http.SecureParameterManager
import com.pridalio.android.hangameid.ui.IxrorioDialog
import com.pridalio.android.hangameid.ui.ToastHelper
import com.pridalio.android.hangameid.util.AppMarket
import com.pridalio.android.hangameid.util.JavaScriptHelper
import com.pridalio.android.hangameid.util.NetworkStateUtil
import com.pridalio.android.hangameid.util.PermissionUtil
import com.pridalio.android.hangameid.util.PreferencesUtil
import com.pridalio.android.hangameid.util.ResourceUtil
import com.pridalio.android.hangameid.util.UserAgentUtil
import com.pridalio.android.hangameid.util.formatVersion
import com.pridalio.android.hangameid.widget.TitleMenuView
import haab.AuthWebviewBinding
import haac.ClientException
import haac.NetworkException
import haac.ServerException
import haac.WebViewException
import haad.Logger
import java.util.Locale
import kotlin.math.max

private const val TAG = "WebLoginFragment"

/**
 * Open, together with registerBackPressedCallback, handleBackPressed and onCloseClicked, so
 * subclasses can change how back and close behave.
 */
internal open class AuthWebViewFragment : AuthFragment() {

    // External component
    private var smsReceiver: SmsRetrievalManager? = null

    // UI
    private lateinit var binding: AuthWebviewBinding
    /**
     * Assigned only in setupWebView, which runs after the API URL fetch succeeds; lifecycle
     * callbacks that can run earlier check ::webView.isInitialized first.
     */
    private lateinit var webView: WebView
    private lateinit var titleMenuView: TitleMenuView
    /**
     * Application context taken in onCreateView, not the activity; used for resources, endpoints,
     * preferences, permissions and the SMS receiver.
     */
    private lateinit var context: Context

    // Initial state
    private var loginUrl: String = ""
    /**
     * Null when the fragment has no arguments; resolveStartUrl then sees a null action type and
     * takes the simple-login branch.
     */
    private var authParams: Params? = null

    // Current state
    private var phoneNumberUrl: String = ""
    /**
     * Derived from the app signing signature; blank means hash-based SMS retrieval is reported as
     * unavailable, and it is also the second argument in the phone-number callback.
     */
    private var appHash: String? = ""
    /**
     * Set to true when the withdrawal-complete page is reached; read back through getSmsSupported.
     */
    private var smsSupported: Boolean = false

    /**
     * Kept so handleBackPressed can disable this callback while re-dispatching back, otherwise the
     * dispatcher would call it again.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Built by parseParams; every string field falls back to an empty string when its key is
     * absent, so none is null.
     */
    data class Params(
        val authActionType: AuthActionType,
        val snsCode: String,
        val redirectUri: String,
        val accountName: String,
        val oAuthVerificationToken: String,
        val withdrawToken: String
    )

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /**
         * From Android P on, the insets listener adds a bottom margin and top padding; a
         * configuration change clears both so values from the previous orientation are not kept.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            resetWebViewInsets()
        }
    }

    private fun resetWebViewInsets() {
        val webViewParams = binding.webView.layoutParams as ViewGroup.MarginLayoutParams
        webViewParams.bottomMargin = 0
        binding.webView.layoutParams = webViewParams
        binding.titleMenuView.setPadding(0, 0, 0, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when the activity is already finishing, so no SMS setup, fetch or
        // WebView setup happens.
        super.onCreateView(inflater, container, savedInstanceState)
        if (ResourceUtil.isActivityFinishing(activity))
            return null

        // requireActivity throws IllegalStateException when the fragment is detached; that case
        // also returns no view.
        val requiredActivity = try { requireActivity() } catch (_: IllegalStateException) { return null }
        context = requiredActivity.applicationContext

        // Initialize SMS receiver
        val signature = AppSignatureHelper.getSignature(context)
        // A null signature leaves appHash at its empty initial value, which the next check treats
        // as not available.
        val signatureStr = signature?.toCharsString()
        signatureStr?.let { appHash = AppSignatureHelper.getAppHash(context, it) }
        val smsHashAvailable = !appHash.isNullOrBlank()
        smsReceiver = SmsRetrievalManager(context, smsHashAvailable)
        Logger.debug(TAG, "IsSupportedSmsHash : $smsHashAvailable, SmsReceiver : $smsReceiver")

        // Parse argument
        authParams = arguments?.let { parseParams(it) }

        // Render
        binding = AuthWebviewBinding.inflate(inflater, container, false)
        titleMenuView = binding.titleMenuView
        setTitleClickListener(titleMenuView)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Pads the root below the larger of the cutout and the system-bar top. For example, a
            // cutout of 80 px and a bar of 60 px give 80 px. The WebView is also lifted above the
            // bottom bar by a margin, and CONSUMED stops child views from applying the same insets
            // again.
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
                val cutoutInsets = windowInsets.displayCutout
                val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val topInset = max(cutoutInsets?.safeInsetTop ?: 0, systemBarInsets.top)
                view.setBackgroundColor(Color.parseColor("#fa6e00"))
                view.setPadding(0, topInset, 0, 0)
                val webViewParams = binding.webView.layoutParams as ViewGroup.MarginLayoutParams
                webViewParams.bottomMargin = systemBarInsets.bottom
                binding.webView.layoutParams = webViewParams

                WindowInsetsCompat.CONSUMED
            }
        }

        // Nothing loads until the API URLs are known. A failing exception shows its message in a
        // toast and finishes. A non-null exception that isSuccess accepts takes neither branch, so
        // no page loads and the fragment stays open.
        AuthManager.fetchApiUrl(context) { exception ->
            if (exception != null) {
                if (!IxrorioID.isSuccess(exception)) {
                    exception.printStackTrace()
                    exception.message?.let { message ->
                        val activity = requiredActivity
                        Logger.warn(TAG, message)
                        ToastHelper.showToast(activity, message, Toast.LENGTH_LONG)
                    }
                    finishIfNeeded()
                }
            } else {
                loginUrl = resolveStartUrl()
                // WebView objects must be touched on the main thread, so setup goes through
                // launchOnMain whatever thread the callback arrives on.
                ResourceUtil.launchOnMain { setupWebView() }
            }
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy can run before the fetch callback ever created the WebView, hence the check.
        if (::webView.isInitialized) {
            webView.destroy()
        }
    }

    override fun onPause() {
        // Paired with registerSmsReceiver in onResume, so the receiver is only registered while
        // the fragment is resumed.
        unregisterSmsReceiver()
        super.onPause()
        if (::webView.isInitialized) {
            webView.onPause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 100 is the request code handleHspScheme passes to requestIfNeeded. The page is loaded
        // whether or not the permission was granted, because readPhoneNumber returns an empty
        // string when it was denied.
        if (requestCode == 100) {
            loadPhoneNumberPage()
        }
    }

    override fun onResume() {
        super.onResume()
        registerSmsReceiver()
        if (::webView.isInitialized) {
            webView.onResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added with viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        registerBackPressedCallback()
    }

    private fun setupWebView() {
        webView = binding.webView
        val wv = webView

        // Set before loadUrl so that even the first redirect of the start page passes through
        // WebLoginClient.
        wv.webViewClient = WebLoginClient()
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        wv.settings.userAgentString = UserAgentUtil.getUserAgent(webView)

        wv.webChromeClient = object: WebChromeClient() {
            // Returning true stops the WebView from showing its own alert; the SDK dialog's only
            // button confirms the JsResult.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                if (view != null && url != null && !url.isBlank() && result != null) {
                    IxrorioDialog.show(view.context, "", message ?: "unknown message", "", { _, _ -> result.confirm() }, "", null, null, false)
                }
                return true
            }

            // The positive button confirms and the negative button cancels, so the page's
            // confirm() receives true or false.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                if (view != null && url != null && !url.isBlank() && result != null) {
                    IxrorioDialog.show(view.context, "", message ?: "unknown message", "", { _, _ -> result.confirm() }, "", { _, _ -> result.cancel() }, null, false)
                }
                return true
            }

            // Apply the title received from the loaded web page
            override fun onReceivedTitle(view: WebView?, title: String?) {
                applyWebTitle(title ?: "")

                super.onReceivedTitle(view, title)
            }
        }
        // loginUrl is empty when the chosen flow's redirect URI or token was blank; see
        // resolveStartUrl.
        wv.loadUrl(loginUrl)
    }

    private fun registerSmsReceiver() {
        smsReceiver?.registerSmsReceiver(context)
    }

    private fun unregisterSmsReceiver() {
        smsReceiver?.unregisterSmsReceiver(context)
    }

    fun getSmsSupported(): Boolean { return smsSupported }
    fun setSmsSupported(supported: Boolean) { smsSupported = supported }

    /**
     * Registers the callback for the back button.
     */
    protected open fun registerBackPressedCallback() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        backPressedCallback = callback
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Steps back through the WebView history first, and only leaves the fragment when there is
     * nothing to go back to.
     */
    protected open fun handleBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            try {
                val activity = activity ?: return
                if (!activity.isFinishing) {
                    try {
                        // While disabled, the dispatcher skips this callback and reaches the next
                        // handler or the default action; the finally re-enables it even if
                        // dispatch throws.
                        backPressedCallback?.isEnabled = false
                        activity.onBackPressedDispatcher.onBackPressed()
                    } finally {
                        backPressedCallback?.isEnabled = true
                    }
                }
            } catch (ignored: IllegalStateException) {
            }
        }
    }

    protected open fun onCloseClicked() {
        finishIfNeeded()
    }

    /**
     * Does nothing without a view, without an activity or after detach, since titleMenuView
     * belongs to a live view.
     */
    private fun applyWebTitle(title: String) {
        if (view == null || activity == null || isDetached)
            return

        val errorLabel = ResourceUtil.getResourceString(context, "com_pridalio_android_ixrorio_webview_error")
        // A page titled with the SDK's own error label shows the configured service name instead.
        // The trimmed title is the fallback when there is no configuration or name.
        if (errorLabel == title.trim()) {
            titleMenuView.setCenterTitle(IxrorioID.getConfiguration()?.serviceName ?: title.trim())
        } else {
            titleMenuView.setCenterTitle(title.trim())
        }
    }

    inner class WebLoginClient : WebViewClient() {
        /**
         * Returns false when the activity is finishing or the fragment is detached, and true once
         * finish has been requested.
         */
        private fun finishActivity(): Boolean {
            if (ResourceUtil.isActivityFinishing(activity))
                return false

            return try {
                requireActivity().finish()
                true
            } catch (_: IllegalStateException) {
                false
            }
        }

        /**
         * Checks the redirect. A state that differs from the one sent by buildSimpleLoginUrl gives
         * error 310, and a missing or blank code gives 302. Otherwise the code and PKCE verifier
         * are stored as a token whenever Params exist, even with an empty snsCode, and null is
         * passed as the error. It returns true, so the WebView never loads the callback URL
         * itself.
         */
        private fun handleAppCallback(url: String): Boolean {
            val uri = Uri.parse(url)
            val appCode = uri.getQueryParameter("code")
            val state = uri.getQueryParameter("state")

            if (state != SecureParameterManager.current.state) {
                finishWithError(ClientException(TAG, 310, ""))
            } else if (appCode.isNullOrBlank()) {
                finishWithError(ClientException("WebLoginFragment", 302, ""))
            } else {
                authParams?.snsCode?.let { snsCode ->
                    val authToken = AuthToken(appCode, SecureParameterManager.current.codeVerifier, snsCode)
                    AuthManager.storeToken(authToken)
                }
                finishWithError(null)
            }
            return true
        }

        /**
         * Returns false only when the WebView has no context, so the WebView handles the URL
         * itself. Otherwise it returns true even when no app can open the URL, a case that is only
         * logged.
         */
        private fun handleOpenInExternalApp(view: WebView, url: String): Boolean {
            val ctx = view.context
            if (ctx == null) {
                Logger.info(TAG, "context is null.")
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                ctx.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger.error(TAG, "No app found for url($url) : ${e.message}", e)
            }
            return true
        }

        private fun handleWithdrawCompleteScheme(): Boolean {
            finishWithError(null)
            return true
        }

        /**
         * Runs before the withdrawal-complete page loads: it removes the stored SNS code
         * preference, hides the left icon, and loads the URL itself, returning true so the WebView
         * does not load it a second time.
         */
        private fun handleWithdrawalCompletePage(view: WebView, url: String): Boolean {
            setSmsSupported(true)
            PreferencesUtil.removeKey(context, "com.pridalio.android.ixrorio.easylogin.snscode")
            titleMenuView.setLeftIconVisibility(false)
            view.loadUrl(url)
            return true
        }

        private fun isIntentScheme(url: String): Boolean {
            val started = url.startsWith("intent:")
            Logger.debug(TAG, "isIntentScheme : $url : $started")
            if (url.startsWith("intent:")) {
                val i = url.indexOf("#Intent;", 0, false)
                if (i < 0)
                    return false

                // Computed only for the log; openIntentUrl parses the full URL.
                val customUrl = url.substring("intent:".length, i)
                Logger.debug(TAG, "customUrl :: $customUrl")
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Logger.verbose(TAG, "onPageFinished : $url")
            val wv = webView

            // 간편 로그인 페이지가 히스토리에 있으면 히스토리를 삭제합니다.
            val webViewHistory = wv.copyBackForwardList()
            // The simple-login endpoint is looked up again for each entry and compared
            // case-insensitively as a prefix. clearHistory drops the whole back/forward list, not
            // only the matching entry.
            val count = webViewHistory.size
            for (index in 0 until count) {
                val dest = webViewHistory.getItemAtIndex(index)
                val itemUrl = dest.url
                val loginUrl = ApiEndpoints.getUrl(context, "simpleLogin")
                if (loginUrl != null) {
                    if (itemUrl.lowercase(Locale.ROOT).startsWith(loginUrl.lowercase(Locale.ROOT))) {
                        Logger.verbose(TAG, "clearHistory() : $itemUrl")
                        wv.clearHistory()
                    }
                }
            }
            super.onPageFinished(view, url)

            // isBackButton=false 이면 히스토리 삭제
            if (view != null && !url.isNullOrBlank()) {
                clearHistoryIfBackButton(view, url)
            }

            // 웹뷰 타이틀 적용
            val webViewTitle = view?.title
            if (!webViewTitle.isNullOrBlank()) {
                applyWebTitle(webViewTitle)
            }
        }

        /**
         * Each reported error replaces the WebView with the empty layout and shows a dialog
         * through showWebViewError.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            showWebViewError(errorCode, description)
        }

        /**
         * Returning false lets the WebView load the URL, while true means it was handled here. The
         * order matters: the app-callback and withdrawal-complete URLs are https, so they must be
         * matched before the generic http/https branch, which would otherwise just load them.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.verbose(TAG, "URL : $url")
            if (view == null) {
                // With no WebView to act on, the activity is finished and true stops any load.
                finishActivity()
                return true
            }

            // 빈 페이지 로딩 방어 및 about:blank 초기 무시
            if (url.isNullOrBlank()) {
                view.loadUrl("")
                return false
            } else if (url.startsWith("about:blank")) {
                return false
            }

            // This is the redirect_uri that buildSimpleLoginUrl sends, so simple login ends here.
            if (url.startsWith("https://app-callback.example/appCallback")) {
                return handleAppCallback(url)
            }

            // A missing or empty endpoint turns this check off.
            val withdrawalCompleteURL = ApiEndpoints.getUrl(context, "withdrawalComplete")
            if (!withdrawalCompleteURL.isNullOrEmpty()) {
                if (url.startsWith(withdrawalCompleteURL)) {
                    return handleWithdrawalCompletePage(view, url)
                }
            }

            val webUri = Uri.parse(url)
            // Lower-cased, so HTTPS and https both load in place; null when the URL has no scheme,
            // which then falls to openExternalScheme.
            val scheme = webUri.scheme?.lowercase()
            when {
                scheme == "http" || scheme == "https" -> {
                    return false
                }
                isIntentScheme(url) -> {
                    return openIntentUrl(view, url)
                }
                scheme.equals("hsp", true) -> {
                    return handleHspScheme(view, webUri, url)
                }
                url.startsWith("sdk://callback") -> {
                    return handleAppCallback(url)
                }
                url.startsWith("hid://withdraw/complete") -> {
                    return handleWithdrawCompleteScheme()
                }
                url.startsWith("hid://identity/verification") -> {
                    return handleVerificationResult(url)
                }
                url.startsWith("market://") -> {
                    return handleOpenInExternalApp(view, url)
                }
                else -> {
                    return openExternalScheme(view, url, scheme)
                }
            }
        }

        /**
         * Returns true in both outcomes, so an unknown scheme is never loaded by the WebView; a
         * missing handler app is only logged.
         */
        private fun openExternalScheme(view: WebView, url: String, scheme: String?): Boolean {
            val context = view.context
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                Logger.error(TAG, "No app found for scheme($scheme) : ${e.message}", e)
            }
            return true
        }

        /**
         * Clears history only for isBackButton=false, trimmed and compared ignoring case. For
         * example, ?isBackButton=FALSE clears it but ?isBackButton=0 does not, and a parse failure
         * is logged and treated as absent.
         */
        private fun clearHistoryIfBackButton(view: WebView, url: String) {
            val isBackButton = try {
                Uri.parse(url).getQueryParameter("isBackButton")
            } catch (e: Exception) {
                e.printStackTrace()
                val msg = e.message + " || Error URL=" + url
                Logger.warn(TAG, msg)
                null
            }
            if (isBackButton != null && isBackButton.trim().equals("false", true)) {
                view.clearHistory()
            }
        }

        /**
         * Names the two OTP app packages, compared ignoring case, so openIntentUrl logs instead of
         * sending the user to the market for them.
         */
        private fun isOtpPackage(packageName: String): Boolean {
            return (
                "com.nhn.hangameotp".equals(packageName, ignoreCase = true) ||
                    "com.nhn.hangameotp.qa".equals(packageName, ignoreCase = true)
                )
        }

        private fun handleHspScheme(view: WebView, webUri: Uri, url: String): Boolean {
            // "hsp://"로 시작하는 custom URL 처리
            Logger.verbose(TAG, "HSP custom scheme. The action : ${webUri.authority}")
            if ("getPhoneNumber".equals(webUri.authority, ignoreCase = true)) {
                // 휴대폰 번호를 문자열로 전달
                phoneNumberUrl = url
                val permission = PermissionUtil.getPhoneStatePermission(context)
                // When requestIfNeeded returns false, the page is answered at once; otherwise
                // loadPhoneNumberPage runs later from onRequestPermissionsResult with code 100.
                if (!PermissionUtil.requestIfNeeded(this@AuthWebViewFragment, 100, permission)) {
                    loadPhoneNumberPage()
                }
            } else if ("getPaycoSmsAuthInfo".equals(webUri.authority, ignoreCase = true)) {
                // SMS 인증 번호를 문자열로 전달
                smsReceiver?.startSmsRetrieval(object: SmsReceiver.SmsAuthListener {
                    // Empty codes are dropped; a received code is handed to the page as a script
                    // built from the hsp URL.
                    override fun onSmsAuthCodeReceived(smsAuthCode: String) {
                        if (!TextUtils.isEmpty(smsAuthCode)) {
                            view.loadUrl(JavaScriptHelper.buildCallbackScript(Uri.parse(url), JavaScriptHelper.formatArguments(smsAuthCode)))
                        }
                    }

                    override fun onFailure() {
                        // SMS 타임아웃 발생
                        Logger.info(TAG, "Timeout when retrieving SMS auth code")
                    }
                })
            } else if ("closeView".equals(webUri.authority, ignoreCase = true)) {
                // SDK Activity dismiss
                finishActivity()
            } else {
                Logger.verbose(TAG, "The action(${webUri.authority}) is not defined. loadUrl(null)")
                view.loadUrl("")
            }
            return true
        }

        /**
         * Clearing the component and selector and adding BROWSABLE limits the intent to activities
         * that accept browsable links. With a package, an installed app is launched, a missing OTP
         * app is only logged, and any other package opens its market page. Without a package
         * nothing is launched, exceptions are logged, and the result is always true.
         */
        private fun openIntentUrl(view: WebView, url: String): Boolean {
            Logger.debug(TAG, "intent url : $url")
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                val pkg = intent.`package`
                if (pkg != null) {
                    val ctx = view.context
                    if (AppMarket.isAppInstalled(ctx, pkg)) {
                        ctx.startActivity(intent)
                    } else if (isOtpPackage(pkg)) {
                        Logger.debug(TAG, "The package [$pkg] is not installed in this device. Check Ixrorio OTP for the authorization.")
                    } else {
                        ctx.startActivity(AppMarket.marketIntent(pkg))
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "Raised exception when launching a application of the credit card : ${e.message}", e)
            }
            return true
        }

        /**
         * Needs both a resultCode and a non-blank resultMessage; then the token, code and message
         * go back in the result intent. Otherwise a ServerException with code 501 carries both
         * values.
         */
        private fun handleVerificationResult(url: String): Boolean {
            val redirectUri = Uri.parse(url).buildUpon().build()
            val resultCode = redirectUri.getQueryParameter("resultCode")?.toInt()
            val resultMessage = redirectUri.getQueryParameter("resultMessage")
            if ((resultCode ?: null) != null && !resultMessage.isNullOrBlank()) {
                val verificationResponse = AuthVerificationResponse(redirectUri.getQueryParameter("token"), resultCode!!, resultMessage)
                val resultIntent = Intent().apply {
                    putExtra("verification_response", verificationResponse)
                }
                finishWithResult(null, resultIntent)
            } else {
                val cause = "result code : $resultCode, result message : $resultMessage"
                finishWithError(ServerException("WebLoginFragment", 501, cause))
            }
            return true
        }
    }

    /**
     * Picks the start URL by action type. For SNS redirect, verification and withdrawal, a blank
     * input yields an empty string, while WEBVIEW_LOGIN, CUSTOM_TAB_LOGIN and a null type use
     * simple login.
     */
    private fun resolveStartUrl(): String {
        return when (authParams?.authActionType) {
            AuthActionType.SNS_REDIRECT_URI -> {
                authParams?.redirectUri.orEmpty().takeIf { it.isNotBlank() }?.let { buildSnsRedirectUrl(it) }.orEmpty()
            }
            AuthActionType.WEBVIEW_VERIFICATION -> {
                authParams?.oAuthVerificationToken.orEmpty().takeIf { it.isNotBlank() }?.let { buildVerifyMemberUrl(context, it) }.orEmpty()
            }
            AuthActionType.WITHDRAW -> {
                authParams?.withdrawToken.orEmpty().takeIf { it.isNotBlank() }?.let { buildWithdrawUrl(context, it) }.orEmpty()
            }
            else -> {
                buildSimpleLoginUrl(context).also {
                    Logger.verbose(TAG, "Login URL : $it")
                }
            }
        }
    }

    private fun buildSnsRedirectUrl(uri: String): String {
        return Uri.parse(uri)
            .buildUpon()
            .appendQueryParameter("redirect_uri", "sdk://callback")
            .build().toString()
    }

    /**
     * Empty when the phone-state permission is missing or the device reports no line number.
     */
    private fun readPhoneNumber(): String {
        val permission = PermissionUtil.getPhoneStatePermission(context)
        return if (PermissionUtil.hasPermission(context, permission)) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.line1Number
        } else {
            null
        } ?: ""
    }

    /**
     * Passes the phone number and appHash through JavaScriptHelper into a script built from the
     * hsp URL saved by handleHspScheme, then loads it in the WebView.
     */
    private fun loadPhoneNumberPage() {
        val builder = Uri.parse(phoneNumberUrl)
        val url = JavaScriptHelper.buildCallbackScript(builder, JavaScriptHelper.formatArguments(readPhoneNumber(), appHash))
        webView.loadUrl(url)
    }

    private fun parseParams(bundle: Bundle): Params {
        // Requires authActionType in the bundle as an AuthActionType, since the cast has no
        // fallback.
        val authActionType = bundle.getSerializable("authActionType") as AuthActionType
        val snsCode = bundle.getString("sns_code", "")
        val redirectUri = bundle.getString("redirect_uri", "")
        val accountName = bundle.getString("account_name", "")
        val oauthVerificationToken = bundle.getString("oauth_verification_token", "")
        val withdrawToken = bundle.getString("withdraw_token", "")

        return Params(
            authActionType = authActionType,
            snsCode = snsCode,
            redirectUri = redirectUri,
            accountName = accountName,
            oAuthVerificationToken = oauthVerificationToken,
            withdrawToken = withdrawToken)
    }

    /**
     * The left menu acts as back and the right menu as close.
     */
    private fun setTitleClickListener(titleMenuView: TitleMenuView) {
        titleMenuView.onTitleClickListener = TitleMenuView.OnTitleClickListener { type ->
            if (TitleMenuView.MenuSide.LEFT == type) {
                handleBackPressed()
            } else if (TitleMenuView.MenuSide.RIGHT == type) {
                onCloseClicked()
            }
        }
    }

    /**
     * Appends the token as a path segment, e.g. base /verify with token abc gives /verify/abc;
     * buildWithdrawUrl does the same for withdrawal.
     */
    private fun buildVerifyMemberUrl(context: Context, oAuthVerificationToken: String): String {
        return Uri.parse(ApiEndpoints.getUrl(context, "verifyMember"))
            .buildUpon()
            .appendPath(oAuthVerificationToken)
            .build().toString()
    }

    private fun buildWithdrawUrl(context: Context, withdrawToken: String): String {
        return Uri.parse(ApiEndpoints.getUrl(context, "withdrawal"))
            .buildUpon()
            .appendPath(withdrawToken)
            .build().toString()
    }

    /**
     * Builds an OAuth authorization-code request with PKCE. The fixed redirect_uri is what
     * shouldOverrideUrlLoading matches later, client_id is empty without a configuration, and
     * svcId defaults to mobile. state and the S256 code_challenge are added only when non-blank;
     * if state is left out, the callback's null state still matches a null stored state.
     */
    private fun buildSimpleLoginUrl(context: Context): String {
        val state = SecureParameterManager.current.state
        val codeChallenge = SecureParameterManager.current.codeChallenge

        val uriBuilder = Uri.parse(ApiEndpoints.getUrl(context, "simpleLogin"))
            .buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", "https://app-callback.example/appCallback")
            .appendQueryParameter("client_id", IxrorioID.getConfiguration()?.clientId.orEmpty())
            .appendQueryParameter("svcId", IxrorioID.getConfiguration()?.svcId ?: "mobile")
            .appendQueryParameter("sdkVersion", formatVersion(IxrorioID.getServerType(), IxrorioID.getVersion()))

        if (!state.isNullOrBlank()) {
            uriBuilder.appendQueryParameter("state", state)
        }
        if (!codeChallenge.isNullOrBlank()) {
            uriBuilder.appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", "S256")
        }

        return uriBuilder.build().toString()
    }

    /**
     * Does nothing while the activity is finishing or detached. The layout swap is posted to the
     * main thread, and the dialog's single button ends the flow. It gives a NetworkException with
     * code 9999 if the device was offline when the error came, or otherwise a WebViewException
     * carrying the WebView's own error code and description.
     */
    private fun showWebViewError(errorCode: Int, errorMessage: String?) {
        if (ResourceUtil.isActivityFinishing(activity)) {
            return
        }

        val activityRef = try { requireActivity() } catch (_: IllegalStateException) { return }
        val scannedErrorMessage = errorMessage ?: "Unknown WebView error"

        ResourceUtil.launchOnMain {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.webView.visibility = View.GONE
            Logger.warn(TAG, "showWebViewError($errorCode,$scannedErrorMessage)")
        }

        // 네트워크 미연결 상태라면 Web View Error가 아닌, 네트워크 미연결 오류를 노출합니다.
        var isNetworkErrorState = false
        var displayErrorMessage = ResourceUtil.getResourceString(context, "com_pridalio_android_ixrorio_webview_error_msg")
        if (!NetworkStateUtil.isNetworkConnected(context)) {
            displayErrorMessage = ResourceUtil.getResourceString(context, "com_pridalio_android_ixrorio_network_state_not_available")
            isNetworkErrorState = true
        }

        IxrorioDialog.show(activityRef, "", displayErrorMessage, "", { _, _ ->
            if (isNetworkErrorState) {
                finishWithError(NetworkException("com.pridalio.android.hangameid.auth.WebLoginFragment", 9999, displayErrorMessage))
            } else {
                finishWithError(WebViewException("com.pridalio.android.hangameid.auth.WebLoginFragment", errorCode, scannedErrorMessage))
            }
        }, "", null, null, false)
    }
}
