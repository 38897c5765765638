/*
 * Tests the PaycoLoginManager singleton under Robolectric against a login server started per test.
 * It covers init, web-view login, token storage, member profile, logout, advertising-ID reporting,
 * cancel, a state the SDK never issued, activity-result routing, and app-to-app login with its
 * fallback. Login outcomes reach one shared listener, which stores a PaycoLoginExtraResult, the
 * string cancel or a PaycoLoginError in outcome. In the web flow, login starts
 * PaycoLoginAuthWebViewActivity for result, and the test builds that activity, fetches its page
 * and feeds a redirect to the web view client. The page's result is then returned through
 * onActivityResult.
 */
package com.pridalio.android.paycologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.paycologin.auth.AuthCallbackRequestCodeOffset;
import com.pridalio.android.paycologin.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycologin.auth.PaycoLoginAuthWebViewActivity;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;
import com.pridalio.android.paycologin.standin.AdvertisingIdService;
import com.pridalio.android.paycologin.standin.PaycoLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PaycoLoginTest {
    private PaycoLoginServer server;
    private EngineHost engine;
    private Activity host;
    /**
     * The same manager instance is reached from every test, so setUp re-initialises it each time.
     */
    private final PaycoLoginManager manager = PaycoLoginManager.getInstance();
    /**
     * Holds the latest outcome, and each callback overwrites it, so a test reads it right after
     * the step being checked.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    /**
     * The three outcomes share one reference and are told apart by type: a result, the string
     * cancel, or an error.
     */
    private final OnLoginListener loginListener = new OnLoginListener() {
        public void onLogin(PaycoLoginExtraResult result) { outcome.set(result); }
        public void onCancel() { outcome.set("cancel"); }
        public void onFail(PaycoLoginError error) { outcome.set(error); }
    };

    @Before
    public void setUp() throws Exception {
        server = PaycoLoginServer.start();
        engine = EngineHost.start();
        host = engine.activity();
        // The SDK reads its server address from this meta-data key, so it is set before init and
        // any login.
        metaData().putString(PaycoLoginConfig.SERVER_URL_META_DATA, server.url());
        // REAL and KOREAN are the baseline; initPointsTheLoginPageAtTheConfiguredClient re-inits
        // with DEMO and ENGLISH.
        init(EnvType.REAL, LangType.KOREAN);
    }

    @After
    public void tearDown() {
        engine.close();
        server.stop();
    }

    private void init(EnvType env, LangType lang) {
        // These values reappear in the authorize URL and in the checks on an app-to-app reply,
        // whose clientId and appName must match them.
        manager.init(host.getApplicationContext(), new PaycoLoginManagerConfiguration.Builder()
                .setServiceProviderCode("IXRORIO").setClientId("client-1").setClientSecret("secret-1")
                .setAppName("Game").setEnvType(env).setLangType(lang).setDebug(true).build());
    }

    private static Bundle metaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // Creates the bundle on first use, so later putString and putBoolean calls land in the
        // package's meta-data.
        if (info.metaData == null) info.metaData = new Bundle();
        return info.metaData;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of idling, then sleeping 10 ms, which is roughly ten seconds of
        // sleep before the final assert reports a timeout. The condition is tested before each
        // round, so one that is already true returns at once.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts a login and opens the web page that it asks for, as the system would. */
    private ActivityController<PaycoLoginAuthWebViewActivity> openLoginPage() {
        // With no activity registered for the pay app's login action, login goes to the web view
        // activity.
        manager.login(host, loginListener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PaycoLoginAuthWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The LOGIN request code must come back in returnResult for the manager to claim the
        // result.
        assertEquals(AuthCallbackRequestCodeOffset.LOGIN.toRequestCode(), started.requestCode);
        // Robolectric only records started activities, so the page is built by hand from the
        // captured intent.
        return Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, started.intent).setup();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.com_pridalio_android_paycologin_auth_webview);
    }

    /** Fetches the page the web view loads and submits its form: the redirect it yields goes to the web view client. */
    private void submitLoginForm(Activity page, boolean keepState) throws Exception {
        WebView web = webView(page);
        String html;
        // Downloads the page the web view was told to load.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Builds the redirect the page's form implies: the action, then the code field, then the
        // state field. For action cb, code c and state s this gives cb?code=c&state=s. With
        // keepState false, the state becomes forged.
        String redirect = find(html, "action=\"([^\"]*)\"") + "?code=" + find(html, "name=\"code\" value=\"([^\"]*)\"")
                + "&state=" + (keepState ? find(html, "name=\"state\" value=\"([^\"]*)\"") : "forged");
        // true shows the client intercepted the redirect instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        // Polls until the page finishes, because finishing may follow queued main-looper work; the
        // result is read only after that.
        waitUntil(page::isFinishing);
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The regex is the failure message, which shows which field the page lacked.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** Hands the page's result to the SDK the way the host activity's onActivityResult does. */
    private void returnResult(Activity page) {
        ShadowActivity shadow = shadowOf(page);
        // onActivityResult must return true, which means the manager claimed this request code.
        assertTrue(manager.onActivityResult(host, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode(),
                shadow.getResultCode(), shadow.getResultIntent()));
    }

    private PaycoLoginExtraResult webLogin() throws Exception {
        Activity page = openLoginPage().get();
        submitLoginForm(page, true);
        returnResult(page);
        // The outcome's string form is the message, so a cancel or an error shows what came back.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof PaycoLoginExtraResult);
        return (PaycoLoginExtraResult) outcome.get();
    }

    @Test
    public void initPointsTheLoginPageAtTheConfiguredClient() {
        init(EnvType.DEMO, LangType.ENGLISH);
        String url = shadowOf(webView(openLoginPage().get())).getLastLoadedUrl();
        // DEMO still uses the configured server. The authorize URL carries the client settings,
        // the English lang tag, the demo-marked SDK version, and a URL-encoded redirect URI built
        // from the package name.
        assertTrue(url, url.startsWith(server.url() + "oauth2.0/authorize?"));
        assertTrue(url, url.contains("serviceProviderCode=IXRORIO") && url.contains("client_id=client-1")
                && url.contains("lang=en_US") && url.contains("sdkVersion=1.5.17-demo")
                && url.contains("redirect_uri=paycologin-" + host.getPackageName() + "%3A%2F%2Fpaycoauth%2Flogin"));
    }

    @Test
    public void webViewLoginWhenNoPayAppAnswers() throws Exception {
        PaycoLoginExtraResult result = webLogin();
        // The token prefixes and the 3600 s lifetime are what the server issues.
        assertTrue(result.getAccessToken().startsWith("AT-"));
        assertTrue(result.getRefreshToken().startsWith("RT-"));
        assertEquals(3600, result.getExpiresIn());
    }

    @Test
    public void accessTokenIsTheStoredLogin() throws Exception {
        // The access token is an empty string, not null, before any login.
        assertEquals("", manager.getAccessToken());
        assertEquals(webLogin().getAccessToken(), manager.getAccessToken());
    }

    @Test
    public void memberProfileOfTheLoggedInMember() throws Exception {
        AtomicReference<Object> profile = new AtomicReference<>();
        manager.getMemberProfile(webLogin().getAccessToken(), new OnMemberProfileListener() {
            public void onMemberProfile(PaycoMemberProfile p) { profile.set(p); }
            public void onFail(PaycoLoginError e) { profile.set(e); }
        });
        // The profile listener answers asynchronously, so the test polls until it fires.
        waitUntil(() -> profile.get() != null);
        assertTrue(((PaycoMemberProfile) profile.get()).getIdNo().startsWith("member-"));
    }

    @Test
    public void logoutRevokesTheTokenAndForgetsTheLogin() throws Exception {
        String token = webLogin().getAccessToken();
        AtomicReference<String> done = new AtomicReference<>();
        // logout takes no token and acts on the stored login, which it then clears.
        manager.logout(new OnLogoutListener() {
            public void onLogout() { done.set("logout"); }
            public void onFail(PaycoLoginError e) { done.set(e.getErrorMessage()); }
        });
        waitUntil(() -> done.get() != null);
        assertEquals("logout", done.get());
        assertEquals("", manager.getAccessToken());
        AtomicReference<PaycoLoginError> error = new AtomicReference<>();
        // The old token is sent explicitly after logout; 401 shows that the server revoked it, not
        // only that the manager forgot it.
        manager.getMemberProfile(token, new OnMemberProfileListener() {
            public void onMemberProfile(PaycoMemberProfile p) { }
            public void onFail(PaycoLoginError e) { error.set(e); }
        });
        waitUntil(() -> error.get() != null);
        assertEquals(401, error.get().getErrorCode());
    }

    @Test
    public void advertisingIdIsLoggedAfterLoginWhenTheMetaDataIsTrue() throws Exception {
        // Turns on advertising-ID reporting through manifest meta-data.
        metaData().putBoolean("com.nhn.paycologin.advertisingIdEnabled", true);
        // A bindService for the ads identifier intent now connects to an AdvertisingIdService
        // built with ad-id-1.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("ad-id-1", false));
        webLogin();
        // The report follows login without a callback, so the test waits for any exid request
        // before checking its exact query.
        waitUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /payco/member/exid?")));
        assertTrue(server.requests.contains("GET /payco/member/exid?sid=payco_app&aid=ad-id-1&toast_bid=donotsetcookie"));
    }

    @Test
    public void closingThePageCancelsTheLogin() {
        Activity page = openLoginPage().get();
        // The title bar's left button closes the page, which finishes at once, so no wait is
        // needed.
        page.findViewById(R.id.com_pridalio_android_paycologin_titlebar_left_button_layout).performClick();
        assertTrue(page.isFinishing());
        returnResult(page);
        assertEquals("cancel", outcome.get());
    }

    @Test
    public void activityResultRouting() {
        // A login is begun so the manager has a listener to route the results below to.
        manager.login(host, loginListener);
        int login = AuthCallbackRequestCodeOffset.LOGIN.toRequestCode();
        int fail = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
        // A LOGIN_FAIL result carries the error code and message in extras, and the error keeps
        // code 127.
        manager.onActivityResult(host, login, fail,
                new Intent().putExtra("pa_in_er_c", 127).putExtra("pa_in_er_msg", "denied"));
        assertEquals(127, ((PaycoLoginError) outcome.get()).getErrorCode());
        // The AGREEMENT old request code with RESULT_CANCELED also reaches the login listener, as
        // a cancel.
        manager.onActivityResult(host, AuthCallbackRequestCodeOffset.AGREEMENT.getOldRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcome.get());
        // Without extras, the same failure falls back to E119.
        manager.onActivityResult(host, login, fail, null);
        assertEquals(Errors.E119.getErrorCode(), ((PaycoLoginError) outcome.get()).getErrorCode());
    }

    @Test
    public void forgedStateOnTheRedirectFailsTheLogin() throws Exception {
        Activity page = openLoginPage().get();
        submitLoginForm(page, false);
        returnResult(page);
        // A state the SDK did not issue gives E128 and stores no token.
        assertEquals(Errors.E128.getErrorCode(), ((PaycoLoginError) outcome.get()).getErrorCode());
        assertEquals("", manager.getAccessToken());
    }

    @Test
    public void appToAppLoginChecksTheReplyThenFallsBackToTheWebView() throws Exception {
        IntentFilter filter = new IntentFilter("com.milevo.payapp.action.AUTH_LOGIN");
        ComponentName payApp = new ComponentName("com.milevo.payapp", "com.milevo.payapp.AuthActivity");
        // Registers an activity for the pay app's login action, so login targets the app instead
        // of the web view.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(payApp);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(payApp, filter);
        manager.login(host, loginListener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.milevo.payapp", started.intent.getPackage());
        int onetime = AuthCallbackRequestCodeOffset.ONETIME.toRequestCode();
        int success = AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode();
        Intent reply = new Intent().putExtra("onetimeCode", "otc-1").putExtra("id", "member")
                .putExtra("clientId", "client-1").putExtra("clientPackageName", host.getPackageName())
                .putExtra("appName", "Game");

        // A reply whose clientId, package and appName match the configuration is turned into
        // tokens, which arrive asynchronously.
        manager.onActivityResult(host, onetime, success, reply);
        waitUntil(() -> outcome.get() != null);
        assertTrue(((PaycoLoginExtraResult) outcome.get()).getAccessToken().startsWith("AT-"));

        // Changing only clientId makes the reply fail the check, so a dialog appears instead of an
        // outcome.
        manager.onActivityResult(host, onetime, success, new Intent(reply).putExtra("clientId", "other"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button starts the web-view login as the fallback, which the next started
        // activity shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaycoLoginAuthWebViewActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
