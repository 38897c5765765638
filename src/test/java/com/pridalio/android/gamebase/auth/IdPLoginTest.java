/*
 * Runs login, mapping, logout and withdrawal through four IdP adapters, with the test acting as
 * each IdP's user through an IdPUser. viaIdP posts the engine message and lets the user answer
 * whatever the adapter started. It then waits for the reply by its handle. start builds on the
 * base class's setup and points the Facebook SDK, the Payco login SDK, the ID SDK and the gateway
 * at local servers. stopStandIns closes those servers after each test. await runs the main looper
 * so that started activities and replies become visible.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.standin.GraphServer;
import com.navercorp.nid.NaverIdLoginSDK;
import com.pridalio.android.hangameid.auth.AuthActivity;
import com.pridalio.android.hangameid.server.IdServerStandIn;
import com.pridalio.android.paycologin.auth.PaycoLoginAuthWebViewActivity;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.standin.PaycoLoginServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorio.android.id.unity.IxrorioReceiverHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logins through the IdP adapters: each IdP's user part is played by the host (IdPUser). */
@RunWith(RobolectricTestRunner.class)
public class IdPLoginTest extends AuthTestBase {
    /**
     * Local servers that answer the Facebook SDK, the login SDK's pages and the ID SDK. All three
     * are created in start and closed in stopStandIns.
     */
    private GraphServer graph;
    private PaycoLoginServer payco;
    private IdServerStandIn idServer;

    /** What the IdP's user (and the IdP's own UI) does for one login. */
    interface IdPUser {
        String name();

        /** Completes the login that the adapter started; cancel: the user backs out. */
        void answer(IdPLoginTest test, boolean cancel) throws Exception;

        /** What the IdP's user id looks like ("": the adapter keeps no session of its own). */
        String userIdPattern();
    }

    /** Facebook's activity: the host hands back the result as FacebookActivity would, with a token the host made. */
    static final IdPUser FACEBOOK = new IdPUser() {
        public String name() {
            return "facebook";
        }

        public void answer(IdPLoginTest test, boolean cancel) throws Exception {
            // The adapter starts Facebook's activity for a result on the host activity; await runs
            // the looper until that start shows up.
            ShadowActivity activity = shadowOf(test.host.activity());
            ShadowActivity.IntentForResult started = test.await(activity::getNextStartedActivityForResult);
            Bundle extras = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
            LoginClient.Request request = extras.getParcelable("request");
            // The result is built from the adapter's own request, so the token carries the
            // permissions it asked for. Its token string is issued by graph for fb-user-1, the id
            // that userIdPattern expects.
            LoginClient.Result result = cancel ? LoginClient.Result.createCancelResult(request, "canceled")
                    : LoginClient.Result.createTokenResult(request, new AccessToken(test.graph.newToken("fb-user-1", "Fb User"),
                    FacebookSdk.getApplicationId(), "fb-user-1", request.getPermissions(), null, null, null, null, null, null, null));
            // Handing the result back to the host activity, as Android would, is what ends the
            // adapter's pending login.
            activity.receiveResult(started.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        }

        public String userIdPattern() {
            return "fb-user-1";
        }
    };

    /** Naver's sign-in: the host sets the token its account gives (none: the user backs out). */
    static final IdPUser NAVER = new IdPUser() {
        public String name() {
            return "naver";
        }

        public void answer(IdPLoginTest test, boolean cancel) {
            // The adapter asks for the sign-in right away: the host has set the account's token before.
        }

        public String userIdPattern() {
            return "nid-\\d+";
        }
    };

    /** The login SDK's web page (PaycoLoginTest drives it the same way): the user submits its form or closes it. */
    static final IdPUser PAYCO = new IdPUser() {
        public String name() {
            return "payco";
        }

        public void answer(IdPLoginTest test, boolean cancel) throws Exception {
            ShadowActivity host = shadowOf(test.host.activity());
            ShadowActivity.IntentForResult started = test.await(host::getNextStartedActivityForResult);
            // The page activity is built from the exact intent the adapter started, so it loads
            // the login server's page for this request.
            Activity page = Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, started.intent).setup().get();
            if (cancel) {
                page.findViewById(com.pridalio.android.paycologin.R.id.com_pridalio_android_paycologin_titlebar_left_button_layout).performClick();
            } else {
                WebView web = page.findViewById(com.pridalio.android.paycologin.R.id.com_pridalio_android_paycologin_auth_webview);
                String html;
                // Robolectric's WebView renders nothing, so the page's HTML is fetched from the
                // server directly and the form's action, code and state are scraped from it.
                try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                    html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Submitting the form is replayed as a navigation to action?code=…&state=…, which
                // the page's WebViewClient receives.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, find(html, "action=\"([^\"]*)\"")
                        + "?code=" + find(html, "name=\"code\" value=\"([^\"]*)\"")
                        + "&state=" + find(html, "name=\"state\" value=\"([^\"]*)\""));
            }
            // The page may finish on a later looper turn; await runs the looper until isFinishing
            // is true or 10 s pass.
            test.await(() -> page.isFinishing() ? page : null);
            host.receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        }

        public String userIdPattern() {
            return "member-[0-9a-f]+";
        }
    };

    /** The ID SDK's login page (WebFlowsTest drives it the same way): the user posts its form or closes it. */
    static final IdPUser IXRORIO = new IdPUser() {
        public String name() {
            return "ixrorio";
        }

        public void answer(IdPLoginTest test, boolean cancel) throws Exception {
            ShadowActivity host = shadowOf(test.host.activity());
            ShadowActivity.IntentForResult started = test.await(host::getNextStartedActivityForResult);
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
            // AuthActivity's fragment exists only after the looper runs, so the looper is idled
            // before reading its view.
            test.host.idle();
            View view = auth.getSupportFragmentManager().getFragments().get(0).requireView();
            if (cancel) {
                view.findViewById(com.pridalio.android.hangameid.R.id.com_pridalio_android_ixrorio_main_right_icon_layout).performClick();
            } else {
                WebView web = view.findViewById(com.pridalio.android.hangameid.R.id.com_pridalio_android_ixrorio_auth_webview);
                String page = shadowOf(web).getLastLoadedUrl();
                // The login form is posted straight to the ID server with fixed credentials. The
                // 302's Location is the redirect that the web view's client then receives.
                HttpURLConnection post = IxrorioReceiverHost.post(page, "id=player&password=secret");
                assertEquals(302, post.getResponseCode());
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
            }
            host.receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        }

        public String userIdPattern() {
            // Empty: getAuthProviderUserID must reply with an empty string. The tests then expect
            // the authKey "player" and an empty token and profile.
            return "";
        }
    };

    /**
     * The looping tests go through all four in this order, and the first failing assertion stops
     * the rest.
     */
    static final List<IdPUser> USERS = Arrays.asList(FACEBOOK, NAVER, PAYCO, IXRORIO);

    /**
     * Returns the first capture group of regex's first match, failing the test with regex as the
     * message when the page has none.
     */
    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Override
    public void start() throws Exception {
        // The base setup runs first, so host and gateway exist before the servers are wired to
        // them.
        super.start();
        graph = new GraphServer();
        // Sends the Facebook SDK's Graph requests to graph's domain.
        FacebookSdk.setFacebookDomain(GraphServer.DOMAIN);
        payco = PaycoLoginServer.start();
        idServer = new IdServerStandIn();
        IxrorioReceiverHost.pointIdSdkAt(idServer);
        // The login SDK's server URL goes into the app's manifest meta-data, through the package
        // info Robolectric serves.
        shadowOf(host.activity().getPackageManager()).getInternalMutablePackageInfo(host.activity().getPackageName())
                .applicationInfo.metaData.putString(PaycoLoginConfig.SERVER_URL_META_DATA, payco.url());
        // The gateway asks these URLs for a payco token's user and for an ixrorio credential's
        // user.
        gateway.auth.idPUrl("payco", payco.url());
        gateway.auth.idPUrl("ixrorio", idServer.url("token"));
    }

    @After
    public void stopStandIns() {
        graph.close();
        payco.stop();
        idServer.stop();
    }

    /** The first non-null value of next, running the main looper for up to 10 s while waiting. */
    <T> T await(java.util.function.Supplier<T> next) throws InterruptedException {
        // Polls every 10 ms. Each pass runs the main looper first, so posted work such as a
        // started activity lands before next is asked.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            host.idle();
            T value = next.get();
            if (value != null) {
                return value;
            }
        }
        // Failing with AssertionError makes a missing activity or page fail the test instead of
        // hanging it.
        throw new AssertionError("timed out");
    }

    JsonObject login(IdPUser user, boolean cancel) throws Exception {
        return viaIdP("gamebase://login", user, cancel);
    }

    /** A login or mapping call through the user's IdP. */
    JsonObject viaIdP(String scheme, IdPUser user, boolean cancel) throws Exception {
        // The Naver SDK's outcome is set before the message, for every IdP: a token for success,
        // or null for backing out. NAVER's answer therefore does nothing.
        NaverIdLoginSDK.setNextLogin(cancel ? null : "naver-token-1");
        // post returns the handle at once; the reply for it is read only after the user has
        // answered.
        int handle = host.post(scheme, "{\"providerName\":\"" + user.name() + "\"}");
        // Must run between post and reply, because the adapter's login stays open until answer
        // delivers a result.
        user.answer(this, cancel);
        return host.reply(handle, 10_000);
    }

    @Test
    public void loginWithEachIdPRepliesWithItsTokenAndReadsItsValues() throws Exception {
        initialize();
        for (IdPUser user : USERS) {
            JsonObject token = data(login(user, false));
            assertEquals(user.name(), token.getAsJsonObject("token").get("sourceIdPCode").getAsString());
            String idPUserId = host.requestSync("gamebase://getAuthProviderUserID", user.name());
            assertTrue(idPUserId, idPUserId.matches(user.userIdPattern()));
            // The ID provider keeps no token or profile: its credential is a one-time code. The member's key is the IdP's user id.
            boolean ownSession = !user.userIdPattern().isEmpty();
            String authKey = token.getAsJsonObject("member").getAsJsonArray("authList").get(0).getAsJsonObject()
                    .get("authKey").getAsString();
            // "player" is the id that IXRORIO's answer posts in the login form.
            assertEquals(ownSession ? idPUserId : "player", authKey);
            assertEquals(ownSession, !host.requestSync("gamebase://getAuthProviderAccessToken", user.name()).isEmpty());
            String profile = host.requestSync("gamebase://getAuthProviderProfile", user.name());
            // With its own session, the profile is JSON that contains the IdP user id; without
            // one, it is empty.
            assertTrue(profile, ownSession ? JsonParser.parseString(profile).getAsJsonObject().toString().contains(idPUserId) : profile.isEmpty());
            // Logs out before the next IdP, so each login starts with no member logged in.
            assertNull(error(host.requestAsync("gamebase://logout", "")));
        }
    }

    @Test
    public void eachIdPIsMappedToTheGuestMember() throws Exception {
        initialize();
        String userId = userId(loginAsGuest());
        for (IdPUser user : USERS) {
            // Mapping onto the logged-in guest keeps its user id and adds the IdP to the member's
            // authList.
            JsonObject token = data(viaIdP("gamebase://addMapping", user, false));
            assertEquals(userId, userId(token));
            assertTrue(user.name(), token.getAsJsonObject("member").get("authList").toString()
                    .contains("\"idPCode\":\"" + user.name() + "\""));
        }
    }

    @Test
    public void logoutAndWithdrawEndEachIdPsLogin() throws Exception {
        initialize();
        for (IdPUser user : USERS) {
            for (String scheme : new String[]{"gamebase://logout", "gamebase://withdraw"}) {
                // Logs in afresh before each of the two schemes, because both end the login.
                data(login(user, false));
                assertNull(error(host.requestAsync(scheme, "")));
                // Ending the login must clear the IdP's own access token, which reads back as an
                // empty string.
                assertEquals(user.name(), "", host.requestSync("gamebase://getAuthProviderAccessToken", user.name()));
            }
        }
    }

    @Test
    public void aReturningUserIsTheSameMember() throws Exception {
        initialize();
        for (IdPUser user : USERS) {
            String userId = userId(data(login(user, false)));
            host.requestAsync("gamebase://logout", "");
            // Logout keeps the member, so logging in again with the same IdP account gives the
            // same user id.
            assertEquals(user.name(), userId, userId(data(login(user, false))));
            host.requestAsync("gamebase://logout", "");
        }
    }

    @Test
    public void logoutEndsTheLoginOfEveryMappedIdP() throws Exception {
        initialize();
        loginAsGuest();
        // The login is the guest's and PAYCO is only mapped onto it, yet logout must end PAYCO's
        // token too.
        data(viaIdP("gamebase://addMapping", PAYCO, false));
        assertNull(error(host.requestAsync("gamebase://logout", "")));
        assertEquals("", host.requestSync("gamebase://getAuthProviderAccessToken", "payco"));
    }

    @Test
    public void aLoginTheIdPCancelsIsTheCancelError() throws Exception {
        initialize();
        for (IdPUser user : USERS) {
            // Every user backs out, and each adapter must reply with error code 3001, with the
            // IdP's name as the failure message.
            assertEquals(user.name(), 3001, error(login(user, true)).get("code").getAsInt());
        }
    }
}
