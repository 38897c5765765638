/*
 * Runs a login flow or a terms-agreement page, either in an external Custom Tabs browser or in an
 * embedded WebView, and turns the redirect that comes back into an activity result. onCreate
 * builds the target URL and a fresh state value from the intent's action type, then opens it.
 * Redirects arrive through shouldOverrideUrlLoading in the WebView or through onNewIntent from the
 * browser, and both paths share handleWebViewLogin and handleTermsAgreed. While resumed, the
 * activity also listens for incoming SMS and requests phone permissions on some pages, so that
 * JavaScript callbacks can fill in a phone number or an SMS code.
 */
package com.pridalio.android.paycologin.auth;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.env.UrlMakeHelper;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.AuthStateUtils;
import com.pridalio.android.paycologin.util.JavascriptInvoker;
import com.pridalio.android.paycologin.util.NetworkStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginUtils;
import com.pridalio.android.paycologin.util.PermissionUtils;
import com.pridalio.android.paycologin.util.PhoneNumberUtils;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.UrlSchemeUtils;
import com.pridalio.android.paycologin.util.Version;
import com.pridalio.android.paycologin.widget.JsAlert;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;
import com.pridalio.android.paycologin.widget.TitleMenuView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaycoLoginAuthWebViewActivity extends AuthBaseActivity {
    private static final String TAG = "PaycoLoginAuthWebViewActivity";

    // Permission request codes share the BASE_REQUEST_CODE bits and are matched by bitmask
    private static final int BASE_REQUEST_CODE = 0x0A443000;
    /**
     * Works out to BASE_REQUEST_CODE with the low bit 0x0001 set; onRequestPermissionsResult tests
     * this by bitmask, not by equality.
     */
    private static final int READ_PHONE_NUMBER = BASE_REQUEST_CODE | 0x0001;
    /**
     * No request in this class uses this exact value: the SMS page request ORs 0x0003 onto it,
     * which gives BASE_REQUEST_CODE | 0x0003.
     */
    private static final int RECEIVE_SMS = BASE_REQUEST_CODE | 0x0002;

    private TitleMenuView titleMenuView;
    private WebView webView = null;
    private String url = "";
    private AuthActionType authActionType = null;
    /**
     * Starts empty and is replaced in makeInfos; handleWebViewLogin compares the returned state
     * parameter against it.
     */
    private String authState = "";
    /**
     * Set only for SERVICE_AGREEMENT, from the launching intent; handleTermsAgreed writes
     * serviceExtra into it and returns it as the result extra.
     */
    private ProvisionTokenInfo provisionTokenInfo = null;

    /**
     * Set once a browser callback arrives, so the delayed check in onResume does not finish the
     * activity while the callback is being handled.
     */
    private boolean isOnNewIntentCalled = false;
    /**
     * Tracks the external browser: LAUNCHED when it is started, LAUNCH_FINISHED when it returns a
     * result, and back to DEFAULT once a callback is handled.
     */
    private CustomTabsLaunchStatus customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;

    /**
     * Used only to recognise the browser's return in onActivityResult.
     */
    private final int CUSTOM_TABS_REQ_CODE = 538;

    /**
     * Stays 0 unless the action is LOGIN, where makeInfos sets it to the LOGIN_FAIL result code
     * used by every login failure.
     */
    private int failResponseCode = 0;
    private LangType langType = LangType.KOREAN;
    /**
     * Held so onDestroy can dismiss a JavaScript alert or confirm dialog that is still showing.
     */
    private JsAlert mJsAlert;

    /**
     * True from the moment a permission dialog is requested until its result arrives;
     * onPageStarted skips new requests while it is set.
     */
    private boolean mIsWaitingPermissionRequest = false;
    /**
     * Name of the page's JavaScript function for receiving the phone number; it is stored first so
     * the number can still be delivered after a later permission grant.
     */
    private String mPhoneNumberJsCallback;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the browser launch status so that, if the activity is recreated while the browser
        // is open, onResume can still tell that the browser has returned.
        outState.putSerializable("bund_ct_k", customTabsLaunchStatus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any failure while reading the saved status leaves the current value as it is.
        try {
            customTabsLaunchStatus = (CustomTabsLaunchStatus) savedInstanceState.getSerializable("bund_ct_k");
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isOnNewIntentCalled = true;

        // The callback data comes from the intent's URI; a missing URI or an unknown host or path
        // shows the error dialog, which cancels with result code 0.
        Uri data = intent.getData();
        if (data == null) {
            showWebViewError(0);
        } else {
            CustomTabsCallbackType customTabsCallbackType = getCustomTabsCallbackType(data);
            if (customTabsCallbackType == null) {
                showWebViewError(0);
            } else {
                switch (customTabsCallbackType) {
                    case LOGIN:
                        // Clearing the status first keeps the delayed finish in onResume from
                        // firing after the callback has been handled.
                        customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;
                        handleWebViewLogin(data);
                        break;

                    case TERMS:
                        customTabsLaunchStatus = CustomTabsLaunchStatus.DEFAULT;
                        handleTermsAgreed(data);
                        break;
                }
            }
        }
    }

    private CustomTabsCallbackType getCustomTabsCallbackType(Uri uri) {
        // Only URIs whose host is exactly "paycoauth" count as callbacks; the path then picks
        // LOGIN or TERMS, or null when no type matches.
        if (!"paycoauth".equals(uri.getHost())) {
            return null;
        } else {
            return CustomTabsCallbackType.findCallbackTypeByPath(this, uri.getPath());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view work, because every localized string and the login URL depend on
        // it.
        langType = PaycoLoginConfig.getLangType();

        setContentView(R.layout.com_pridalio_android_paycologin_auth_webview);
        titleMenuView = findViewById(R.id.com_pridalio_android_paycologin_title_menu_view);
        // May be null if the launching intent lacks the extra; makeInfos then shows the error
        // dialog.
        authActionType = (AuthActionType) getIntent().getSerializableExtra("authActionType");

        CustomTabsLaunchStatus.initializeUsableStatus(this);
        // Order matters: makeInfos must set url before anything opens it, and initView must create
        // webView before either branch below calls loadUrl on it.
        attachEvents();
        makeInfos(authActionType);
        initView();

        if (CustomTabsLaunchStatus.isCustomTabsUsable(this)) {
            launchCustomTabsWebView();
        } else {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        webView = findViewById(R.id.com_pridalio_android_paycologin_auth_webview);

        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new AuthWebViewChromeClient());

        // JavaScript and DOM storage are needed for the page scripts this activity calls back
        // into, such as fillSmsInfo and the phone-number callback.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        if (PaycoLoginConfig.isDebugEnable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Tags the WebView user agent with a fixed SDK name and version so the server can tell SDK
        // traffic apart.
        String userAgent = AppInfoUtils.getUserAgentString(
                webView,
                "PAYCOLOGINSDK",
                "1.5.17");
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Launch CustomTabs WebView
     */
    private void launchCustomTabsWebView() {
        Logger.d(TAG, "launchCustomTabsWebView : " + url);

        if (url == null) {
            Logger.e(TAG, "url null");
            showWebViewError(0);
            return;
        }

        // A null package means no usable browser was found, so the same URL is loaded in the
        // embedded WebView instead.
        String packageNameToUse = CustomTabsLaunchStatus.getCustomTabsTargetPackageName(this);

        if (packageNameToUse == null) {
            webView.loadUrl(url);
        } else {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setPackage(packageNameToUse);
            customTabsIntent.intent.setData(Uri.parse(url));

            // Marked LAUNCHED before starting; when the browser returns, onActivityResult moves
            // this to LAUNCH_FINISHED.
            customTabsLaunchStatus = CustomTabsLaunchStatus.LAUNCHED;
            // Starting for a result is what makes onActivityResult fire when the user closes the
            // browser without completing a callback.
            startActivityForResult(customTabsIntent.intent, CUSTOM_TABS_REQ_CODE, customTabsIntent.startAnimationBundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CUSTOM_TABS_REQ_CODE) {
            // Android delivers this before onResume, so the delayed check in onResume sees
            // LAUNCH_FINISHED and finishes if no callback arrived.
            customTabsLaunchStatus = CustomTabsLaunchStatus.LAUNCH_FINISHED;
        }
    }

    private void handleWebViewLogin(Uri uri) {
        // An error parameter ends the flow at once with E127, before state or code are looked at.
        if (uri.getQueryParameter("error") != null) {
            String desc = uri.getQueryParameter("error_description");
            Logger.e(TAG, desc == null ? "Failed to get authorization code" : desc);
            emitFail(failResponseCode, Errors.E127);
            return;
        }

        String state = uri.getQueryParameter("state");
        // The state must be present and equal to the value made in makeInfos; for example
        // state=abc against a stored authState of xyz fails with E128.
        if (StringUtils.isBlank(state) || !state.equals(authState)) {
            Logger.e(TAG, "AuthState does not match.");
            emitFail(failResponseCode, Errors.E128);
            return;
        }

        // The variable is reused: from here on it holds the authorization code, not the state.
        state = uri.getQueryParameter("code");

        if (StringUtils.isBlank(state)) {
            Logger.e(TAG, "AuthWebView response code not found:url=" + url);
            emitFail(failResponseCode, Errors.E129);
            return;
        }

        String serviceExtra = uri.getQueryParameter("serviceExtra");
        // A missing serviceExtra becomes an empty string so trim() below cannot fail.
        serviceExtra = StringUtils.isBlank(serviceExtra) ? "" : serviceExtra;

        // Hands the code to the base class, with failResponseCode for failures and RESULT_OK for
        // success.
        getUserTokenInfos(state.trim(), serviceExtra.trim(), failResponseCode, Activity.RESULT_OK);
    }

    private void handleTermsAgreed(Uri uri) {
        String serviceExtra = uri.getQueryParameter("serviceExtra");
        // Extra info is copied only when present; otherwise provisionTokenInfo goes back as it was
        // received.
        if (StringUtils.isNotBlank(serviceExtra)) {
            provisionTokenInfo.setExtraInfo(serviceExtra);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("provisionTokenInfo", provisionTokenInfo);
        setResult(AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode(), resultIntent);
        finish();
    }

    private void attachEvents() {
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType eventType) {
                // Only the left title button is handled, and it closes the activity with no result
                // set.
                if (TitleMenuView.TitleEventType.LEFT.equals(eventType)) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so SMS codes are only picked up while this
        // screen is in the foreground.
        registerReceiver(phoneSmsNotiReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // The 100 ms delay leaves time for a pending onNewIntent callback; if none came and the
        // browser has already returned, the user closed it, so the activity finishes.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (!isOnNewIntentCalled && customTabsLaunchStatus == CustomTabsLaunchStatus.LAUNCH_FINISHED) {
                        finish();
                    }
                }, 100);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(phoneSmsNotiReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mJsAlert != null) {
            mJsAlert.dismiss();
            mJsAlert = null;
        }
    }

    private void displayTitle(String rawTitle) {
        String webViewError =
                AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycologin_webview_error);
        // When the page title is the localized error text, the app name is shown instead, so a
        // failed page never shows its error text as the title.
        if (webViewError.equals(rawTitle.trim())) {
            titleMenuView.setCenterTitle(PaycoLoginConfig.getAppName());
        } else {
            titleMenuView.setCenterTitle(rawTitle.trim());
        }
    }

    private void makeInfos(AuthActionType inAuthActionType) {
        // A new state value is made on every call, even when the action type is null.
        authState = AuthStateUtils.generateAuthState();

        if (inAuthActionType == null) {
            showWebViewError(0);

            return;
        }

        switch (inAuthActionType) {
            case LOGIN:
                Uri.Builder uriBuilder = UrlManager.getAuthLoginUrl(
                        PaycoLoginConfig.getServiceProviderCode(),
                        PaycoLoginConfig.getClientId(),
                        PaycoLoginConfig.getAuthRedirectUri(),
                        "Y",
                        langType.getServerCode(),
                        authState)
                        .buildUpon();

                // Adds the SDK version, adjusted for the configured environment type, to the query
                // of the login URL.
                uriBuilder.appendQueryParameter("sdkVersion",
                        Version.makeVersionAppendingByEnvType("1.5.17", PaycoLoginConfig.getEnvType()));

                url = uriBuilder.build().toString();
                failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
                break;

            case SERVICE_AGREEMENT:
                provisionTokenInfo = (ProvisionTokenInfo) getIntent().getSerializableExtra("provisionTokenInfo");
                // No failure code is set for this branch, so failResponseCode stays 0.
                url = UrlMakeHelper.getTermsUrl(provisionTokenInfo, langType.getServerCode());
                break;

            default:
                break;
        }
    }

    private void showWebViewError(int resultCode) {
        // Avoids showing a dialog on an activity that is already closing.
        if (isFinishing()) {
            return;
        }

        findViewById(R.id.com_pridalio_android_paycologin_auth_webview_empty).setVisibility(View.VISIBLE);
        int errorMessageId = R.string.com_pridalio_android_paycologin_webview_error_msg;

        // Without a data connection, a network-specific message replaces the generic error
        // message.
        if (!NetworkStateUtils.isDataConnected(this)) {
            errorMessageId = R.string.com_pridalio_android_paycologin_network_state_not_available;
        }

        new PaycoLoginAlertDialogBuilder(this)
                .setMessage(AuthLocaleUtils.getStringLocaleLang(this, langType, errorMessageId))
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycologin_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Each caller in this class passes 0, so confirming the dialog
                                // cancels with result code 0.
                                emitCancel(resultCode);
                            }
                        })
                .create()
                .show();
    }

    private void clearWebViewHistory(WebView webView, String url) {
        String isBackButton = null;
        try {
            // Parse failures are only logged, and history is then kept.
            isBackButton = Uri.parse(url).getQueryParameter("isBackButton");
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "|| Error URL=" + url;
            Logger.e(TAG, errorMessage, e);
        }
        // A page loaded with isBackButton=false (case and spaces ignored) wipes WebView history,
        // so the back button cannot return to earlier pages.
        if (isBackButton != null && isBackButton.trim().equalsIgnoreCase("false")) {
            webView.clearHistory();
        }
    }

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each load error, including one for a sub-resource, brings up the error dialog.
            showWebViewError(0);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // While a permission dialog is pending, no new request is made, which prevents
            // repeated dialogs when pages reload.
            if (view == null || url == null || mIsWaitingPermissionRequest) {
                return;
            }

            PermissionUtils.Request request = null;

            if (endsWithUrl(url, "/joinMobileIdForPay.nhn")) {
                // The phone-number page only needs phone-number permission; the pages below also
                // need RECEIVE_SMS so the code in the text message can be read.
                String phoneNumberPermission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
                request = new PermissionUtils.Request(READ_PHONE_NUMBER, phoneNumberPermission);
            } else if (endsWithUrl(url, "/certificate/mobile/certify.nhn") ||
                    endsWithUrl(url, "/joinMobile.nhn") ||
                    endsWithUrl(url, "/phoneOwnerFindPwd.nhn") ||
                    endsWithUrl(url, "/certificate/phoneOwner/certifyPreprocess.nhn")) {
                String phoneNumberPermission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());
                request = new PermissionUtils.Request(RECEIVE_SMS | 0x0003, phoneNumberPermission, Manifest.permission.RECEIVE_SMS);
            }

            // The flag is set only when permissions were actually missing and a dialog was
            // requested.
            if ((request != null) && PermissionUtils.requestPermissionsIfPermissionsAbsent(PaycoLoginAuthWebViewActivity.this, request)) {
                mIsWaitingPermissionRequest = true;
            }
        }

        private boolean endsWithUrl(String src, final String part) {
            Uri uri = Uri.parse(src);
            // Despite its name, this checks that the URL's encoded path equals part exactly; a
            // longer path with the same ending does not match.
            return part.equals(uri.getEncodedPath());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Run after each page finishes so that any isBackButton=false page wipes the history
            // that led to it.
            clearWebViewHistory(view, url);

            String pageTitle = view.getTitle();
            if (StringUtils.isNotBlank(pageTitle)) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True means this client has handled the URL itself; only a null URL or about:blank is
            // left to the WebView.
            boolean retOverrideLoad = true;

            if (url == null) {
                view.loadUrl(null);
                retOverrideLoad = false;

            } else if (url.startsWith("about:blank")) {
                retOverrideLoad = false;

            } else if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);

            } else if (url.startsWith(PaycoLoginConfig.getAuthRedirectUri())) {
                Uri uri = Uri.parse(url);
                handleWebViewLogin(uri);

            } else if (url.startsWith(PaycoLoginConfig.getTermsRedirectUri())) {
                Uri uri = Uri.parse(url);
                handleTermsAgreed(uri);

            } else if (url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER)
                    || url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER)) {
                callJsByPaycoAuth(url);

            } else {
                // Other URLs are loaded by calling loadUrl again rather than returning false.
                view.loadUrl(url);
            }

            return retOverrideLoad;
        }
    }

    private class AuthWebViewChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.d(TAG, "Show javascript alert: " + message);
            // The dialog is kept in mJsAlert and handles the JsResult itself; returning true stops
            // the default dialog.
            mJsAlert = JsAlert.showCheckAlert(view, message, langType, result);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Logger.d(TAG, "Show javascript confirm alert: " + message);
            mJsAlert = JsAlert.showConfirmAlert(view, message, langType, result);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            displayTitle(title);
            super.onReceivedTitle(view, title);
        }
    }

    private void checkPhoneSms(Intent intent) {
        String action = intent.getAction();
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            Bundle bundle = intent.getExtras();

            StringBuilder smsBody = new StringBuilder();
            if (bundle != null) {
                // Each "pdus" entry is one raw PDU byte array, turned into an SmsMessage below.
                Object[] smsExtra = (Object[]) bundle.get("pdus");

                if (smsExtra != null) {
                    SmsMessage[] msgs = new SmsMessage[smsExtra.length];

                    for (int i = 0; i < smsExtra.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) smsExtra[i]);
                    }

                    for (SmsMessage msg : msgs) {
                        // Bodies build up across the messages in one broadcast, and after each
                        // message the text so far is checked, so a code split over several parts
                        // can still match.
                        smsBody.append(msg.getMessageBody().trim());
                        String sender = msg.getDisplayOriginatingAddress().trim();

                        checkAuthMobileNumber(smsBody.toString(), sender);
                    }
                }
            }
        }
    }

    private void checkAuthMobileNumber(String msg, String sender) {
        if (StringUtils.isNotBlank(msg)) {
            if (msg.contains("[PAYCO]")) {
                // Takes the first run of digits in square brackets; for example "tag [482913]
                // text" gives "482913", while a bracket with letters is skipped.
                Matcher digits = Pattern.compile("\\[([0-9]+)\\]").matcher(msg);
                String authNumber = digits.find() ? digits.group(1) : "";

                // The code must pass checkPhoneSmsAuthNumber and the sender must match the fixed
                // number exactly after trimming.
                if (PaycoLoginUtils.checkPhoneSmsAuthNumber(authNumber) && sender.equals("15550199")) {
                    callJsBySmsAuthNumber(authNumber);
                }
            }
        }
    }

    private void callJsBySmsAuthNumber(String authNumber) {
        // authNumber comes from a digits-only regex group, and "0" is passed as the first argument
        // to the page's fillSmsInfo.
        String javascript = String.format("javascript:fillSmsInfo(\"0\", \"%1$s\");", authNumber);
        webView.loadUrl(javascript);
    }

    private void callJsByPaycoAuth(String url) {
        Uri uri = Uri.parse(url);
        if (PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST.equals(uri.getHost())) {
            // The callback name is stored even without permission, so onRequestPermissionsResult
            // can use it once permission is granted.
            mPhoneNumberJsCallback = uri.getQueryParameter(PaycoLoginConstants.AUTH_SMS_INFO_CALLBACK_KEY);

            if (PermissionUtils.hasPermission(this, PermissionUtils.getPhoneNumberPermission(getApplicationContext()))) {
                callJsByFillMobileNumber();
            }
        }
    }

    private void callJsByFillMobileNumber() {
        if (mPhoneNumberJsCallback == null) {
            Logger.e(TAG, "Not found javascript callback for filling phone number");
            return;
        }

        // A blank number means nothing is sent to the page.
        String phoneNumber = AppInfoUtils.getValidMobileNumber();
        if (StringUtils.isNotBlank(phoneNumber)) {
            // The number is converted to include the Korean country calling code before it is
            // passed to the page callback.
            phoneNumber = PhoneNumberUtils.withCountryCallingCode(Locale.KOREA, phoneNumber);

            Object[] args = {"0", phoneNumber};
            JavascriptInvoker.invoke(webView, mPhoneNumberJsCallback, args);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any code carrying the base bits ends the wait, so onPageStarted may request permissions
        // again.
        if ((requestCode & BASE_REQUEST_CODE) == BASE_REQUEST_CODE) {
            mIsWaitingPermissionRequest = false;
        }

        // Codes with the low bit set pass, so the SMS request with code BASE_REQUEST_CODE | 0x0003
        // also gets here and can fill the phone number.
        if ((requestCode & READ_PHONE_NUMBER) == READ_PHONE_NUMBER) {
            String phoneNumberPermission = PermissionUtils.getPhoneNumberPermission(getApplicationContext());

            for (int i = 0; i < permissions.length; i++) {
                // The callback runs only when the phone-number permission itself was granted,
                // whatever happened to RECEIVE_SMS.
                if (permissions[i].equals(phoneNumberPermission) && (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    callJsByFillMobileNumber();
                }
            }
        }
    }

    /**
     * Created with the activity, so the same instance can be registered in onResume and
     * unregistered in onPause.
     */
    private final BroadcastReceiver phoneSmsNotiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkPhoneSms(intent);
        }
    };
}
