/*
 * Exercises the Unity ID bridge end to end under Robolectric. Each test hands a JSON request to
 * UnityMessageReceiver.onReceive and checks the reply it returns at once. For view-based calls, it
 * then follows three steps: the action activity the bridge starts from the game activity, the ID
 * SDK page that action opens for result, and the later line EngineHost records for
 * IdBridge.OnResult. Every request carries the same CALLBACK, so each later result carries id cb1.
 * Most tests call init first, since login, verification and withdrawal go through an initialized
 * ID SDK.
 */
package com.ixrorio.android.id.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import com.ixrorio.android.id.unity.actions.LoginActionActivity;
import com.ixrorio.android.id.unity.actions.VerifyIdentityActionActivity;
import com.ixrorio.android.id.unity.actions.WithdrawWithViewActionActivity;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.LocaleType;
import com.pridalio.android.hangameid.ServerType;
import com.pridalio.android.hangameid.auth.AuthVerificationResponse;
import com.pridalio.android.hangameid.auth.CustomTabActivity;
import com.pridalio.android.hangameid.server.IdServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.function.Supplier;

/** Drives the bridge as Unity does: UnityMessageReceiver.onReceive, later results by UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Sent with every request; its objectName and methodName make the "IdBridge.OnResult " prefix
     * that result() filters host.sent() by, and its id cb1 is echoed in each later result.
     */
    private static final String CALLBACK = "{\"id\":\"cb1\",\"objectName\":\"IdBridge\",\"methodName\":\"OnResult\"}";
    private EngineHost host;
    private IdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // A new host and server per test, so each test starts with no sent lines and no started
        // activities.
        host = EngineHost.start();
        server = new IdServerStandIn();
        // Done before the first request, so the ID SDK calls made in every test reach this test's
        // server.
        IxrorioReceiverHost.pointIdSdkAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
        host.close();
    }

    private String send(String id, String data) {
        // The data text is spliced in raw, so it must already be JSON. host.idle() then runs the
        // work the bridge posted, so started() can see the activity it launched. Accepted requests
        // reply {"data":{}}, and refusals reply with an exception object.
        String reply = UnityMessageReceiver.onReceive("{\"id\":\"" + id + "\",\"data\":" + data + ",\"callback\":" + CALLBACK + "}");
        host.idle();
        return reply;
    }

    private void init() {
        // serverType alpha and localeType en end up as ServerType.ALPHA and LocaleType.ENGLISH, as
        // initConfiguresTheIdSdk checks.
        assertEquals("{\"data\":{}}", send("hangameid://init",
                "{\"clientId\":\"game-client\",\"serviceName\":\"game\",\"serverType\":\"alpha\",\"localeType\":\"en\"}"));
    }

    /**
     * Polls for up to 10 000 ms. Each round idles the host so posted work runs, then returns the
     * first non-null read, or sleeps 10 ms and tries again. A supplier must therefore use null for
     * "not ready", which is why getLastSnsCodeReadsTheLastLogin maps false to null.
     */
    private <T> T await(Supplier<T> read) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            host.idle();
            T value = read.get();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing within 10 s");
    }

    /** What the bridge sent back later to IdBridge.OnResult. */
    private JSONObject result() throws Exception {
        // Only the first matching line is taken, which works because each test waits for a single
        // result. The remainder after the prefix is the JSON payload.
        String line = await(() -> host.sent().stream().filter(l -> l.startsWith("IdBridge.OnResult ")).findFirst().orElse(null));
        return new JSONObject(line.substring("IdBridge.OnResult ".length()));
    }

    /** Android starts the activity the bridge started from the game's activity. */
    private <A extends Activity> ActivityController<A> started(Class<A> type) {
        // getNextStartedActivity consumes the entry, so a second call sees the next start. If
        // nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the action activity goes on to open its ID SDK
        // page.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next activity of the given class started for result (the started list holds every start). */
    private ShadowActivity.IntentForResult forResult(Activity from, String className) throws Exception {
        return await(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the started-for-result list and drops entries of other classes on the way, so
            // a skipped entry can't be found by a later call. An empty list gives null, and await
            // tries again.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent().getClassName().equals(className)) return next;
            }
            return null;
        });
    }

    /** The ID SDK page the action activity opened for result, checked to carry the token. */
    private ShadowActivity.IntentForResult page(Activity action, String tokenKey, String token) throws Exception {
        ShadowActivity.IntentForResult page = forResult(action, "com.pridalio.android.hangameid.auth.AuthActivity");
        // The token must reach the page as a string extra under tokenKey, e.g. withdraw_token =
        // wt-1.
        assertEquals(token, page.intent.getStringExtra(tokenKey));
        return page;
    }

    @Test
    public void initConfiguresTheIdSdk() {
        init();
        assertTrue(IxrorioID.isInitialized());
        assertEquals("game-client", IxrorioID.getConfiguration().getClientId());
        assertEquals(ServerType.ALPHA, IxrorioID.getServerType());
        assertEquals(LocaleType.ENGLISH, IxrorioID.getLocaleType());
    }

    @Test
    public void initWithoutClientIdIsADeveloperError() {
        // The check fails before any callback is involved, so the refusal comes back as the
        // immediate reply with code -3.
        assertEquals("{\"exception\":{\"code\":-3,\"message\":\"Client id is null.\"}}",
                send("hangameid://init", "{\"serviceName\":\"game\"}"));
    }

    @Test
    public void unknownIdIsNotSupported() {
        // logout is not an id this bridge handles, so it answers code -2 at once.
        assertEquals("{\"exception\":{\"code\":-2,\"message\":\"Not supported feature.\"}}", send("hangameid://logout", "{}"));
    }

    @Test
    public void badRequestsAreDeveloperErrorsAndStartNothing() {
        // An envelope with no id is refused outright. The next two show that empty or missing
        // tokens are refused before anything is launched, which the null check below confirms.
        assertEquals("{\"exception\":{\"code\":-3,\"message\":\"Developer error.\"}}", UnityMessageReceiver.onReceive("{\"data\":{}}"));
        assertEquals("{\"exception\":{\"code\":-3,\"message\":\"Verification token is null or empty.\"}}",
                send("hangameid://verifyIdentity", "{\"verificationToken\":\"\"}"));
        assertEquals("{\"exception\":{\"code\":-3,\"message\":\"Withdraw token is null or empty.\"}}",
                send("hangameid://withdrawWithView", "{}"));
        assertNull(shadowOf(host.activity()).getNextStartedActivity());
    }

    @Test
    public void anIdSdkFailureReachesUnityWithItsCode() throws Exception {
        init();
        send("hangameid://withdrawWithView", "{\"withdrawToken\":\"wt-1\"}");
        WithdrawWithViewActionActivity withdraw = started(WithdrawWithViewActionActivity.class).get();
        // The page's result code 302 is passed straight through as the exception code, and the
        // action activity finishes.
        shadowOf(withdraw).receiveResult(page(withdraw, "withdraw_token", "wt-1").intent, 302, null);
        JSONObject result = result();
        assertEquals(302, result.getJSONObject("exception").getInt("code"));
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void loginSendsCodeAndVerifierToUnity() throws Exception {
        init();
        // Without a resolvable browser and Custom Tabs service, the ID SDK's login page would not
        // open in CustomTabActivity as the steps below expect.
        addCustomTabsBrowser("com.android.chrome");
        assertEquals("{\"data\":{}}", send("hangameid://login", "{}"));
        LoginActionActivity login = started(LoginActionActivity.class).get();

        // The ID SDK opens its login page in a Custom Tab; the page redirects back with a code.
        ShadowActivity.IntentForResult tabStart = forResult(login, CustomTabActivity.class.getName());
        ActivityController<CustomTabActivity> tab = Robolectric.buildActivity(CustomTabActivity.class, tabStart.intent).setup();
        // The tab launched the browser with the login URL. Its state parameter is copied into the
        // redirect, so the redirect matches the request.
        String state = shadowOf(tab.get()).getNextStartedActivity().getData().getQueryParameter("state");
        // newIntent delivers the redirect to the tab as the browser would. The next line forwards
        // the tab's result to the login activity, as Android does when a for-result activity ends.
        tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ixrorioid://login?code=page-code&state=" + state)));
        shadowOf(login).receiveResult(tabStart.intent, shadowOf(tab.get()).getResultCode(), shadowOf(tab.get()).getResultIntent());

        JSONObject data = result().getJSONObject("data");
        assertEquals("page-code", data.getString("code"));
        // The verifier's value is not fixed by the test; it only has to be present alongside the
        // code.
        assertFalse(data.getString("codeVerifier").isEmpty());
        assertEquals("ixrorio", data.getString("snsCode"));
    }

    @Test
    public void verifyIdentitySendsTheResponseToUnity() throws Exception {
        init();
        assertEquals("{\"data\":{}}", send("hangameid://verifyIdentity", "{\"verificationToken\":\"vt-1\"}"));
        VerifyIdentityActionActivity verify = started(VerifyIdentityActionActivity.class).get();
        ShadowActivity.IntentForResult page = page(verify, "oauth_verification_token", "vt-1");

        // The page returns an AuthVerificationResponse under verification_response. Its three
        // fields reach Unity as token, code and message inside data.
        shadowOf(verify).receiveResult(page.intent, Activity.RESULT_OK,
                new Intent().putExtra("verification_response", new AuthVerificationResponse("verified", 0, "OK")));
        JSONObject result = result();
        assertEquals("cb1", result.getString("id"));
        JSONObject data = result.getJSONObject("data");
        assertEquals(0, data.getInt("code"));
        assertEquals("OK", data.getString("message"));
        assertEquals("verified", data.getString("token"));
    }

    @Test
    public void withdrawWithViewCompletes() throws Exception {
        init();
        assertEquals("{\"data\":{}}", send("hangameid://withdrawWithView", "{\"withdrawToken\":\"wt-1\"}"));
        WithdrawWithViewActionActivity withdraw = started(WithdrawWithViewActionActivity.class).get();
        ShadowActivity.IntentForResult page = page(withdraw, "withdraw_token", "wt-1");

        shadowOf(withdraw).receiveResult(page.intent, Activity.RESULT_OK, null);
        // A successful withdrawal with no result data gives a result holding only the callback id,
        // with neither data nor exception.
        assertEquals("{\"id\":\"cb1\"}", result().toString());
    }

    @Test
    public void actionActivityClosedBeforeItReportsIsCanceled() throws Exception {
        init();
        send("hangameid://withdrawWithView", "{\"withdrawToken\":\"wt-1\"}");
        ActivityController<WithdrawWithViewActionActivity> withdraw = started(WithdrawWithViewActionActivity.class);
        page(withdraw.get(), "withdraw_token", "wt-1");

        // Destroying the action activity before any page result arrives makes the bridge report
        // code 0 "Canceled".
        withdraw.pause().stop().destroy();
        assertEquals("{\"id\":\"cb1\",\"exception\":{\"code\":0,\"message\":\"Canceled\"}}", result().toString());
    }

    @Test
    public void getLastSnsCodeReadsTheLastLogin() throws Exception {
        init();
        // Before any login, the reply is an empty object, with no data key.
        assertEquals("{}", send("hangameid://getLastSnsCode", "{}"));
        HashMap<String, String> params = new HashMap<>();
        params.put("clientId", "p-client");
        params.put("token", "payco-token");
        boolean[] done = {false};
        // Logs in through the ID SDK directly with payco. The callback only marks completion, and
        // await turns false into null so polling continues.
        IxrorioID.loginWithThirdParty(host.activity(), "payco", params, (token, error) -> done[0] = true);
        await(() -> done[0] ? true : null);
        assertEquals("{\"data\":{\"snsCode\":\"payco\"}}", send("hangameid://getLastSnsCode", "{}"));
    }

    /**
     * Registers, in Robolectric's package manager, a pkg activity that handles ACTION_VIEW for
     * http URLs and a pkg service that answers the Custom Tabs service action. Together these let
     * a Custom Tabs browser be found for pkg.
     */
    private static void addCustomTabsBrowser(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = pkg;
        browser.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = pkg;
        service.serviceInfo.name = pkg + ".CustomTabs";
        pm.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage(pkg), service);
    }
}
