/*
 * Tests Gamebase login through the host's request URLs, on top of AuthTestBase, which resets
 * GamebaseCore and starts the host and gateway for every test. Covered are guest login, login
 * again with the last provider, logout and the internal forced logout, and the reports sent to a
 * log collector. Also covered are refusals: before initialize, for providers without an adapter or
 * console setting, under a non-playable launch status, and for a banned member. Replies go through
 * data(), which fails on an error, or error(), which gives null on success.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.stub.LogCollector;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoginTest extends AuthTestBase {
    @Test
    public void guestLoginRepliesWithTheToken() {
        initialize();
        JsonObject token = loginAsGuest();
        // The reply's member userId and accessToken match what Gamebase reports once login has
        // completed.
        assertEquals(Gamebase.getUserID(), userId(token));
        assertEquals(Gamebase.getAccessToken(), token.getAsJsonObject("token").get("accessToken").getAsString());
        assertFalse(Gamebase.getUserID().isEmpty());
    }

    @Test
    public void loginForTheLastLoggedInProviderIsTheSameMember() {
        initialize();
        String userId = userId(loginAsGuest());
        assertNull(error(host.requestAsync("gamebase://logout", "")));
        assertNull(Gamebase.getUserID());
        // No provider name is sent: the stored last provider is used, and it yields the same
        // member that logged in before the logout.
        JsonObject token = data(host.requestAsync("gamebase://loginForLastLoggedInProvider", ""));
        assertEquals(userId, userId(token));
    }

    @Test
    public void logoutEndsTheLoginOnce() {
        initialize();
        loginAsGuest();
        assertNull(error(host.requestAsync("gamebase://logout", "")));
        assertNull(Gamebase.getAccessToken());
        // Once logged out, a second logout is refused with code 2, the same code a mapping attempt
        // gets while logged out.
        assertEquals(2, error(host.requestAsync("gamebase://logout", "")).get("code").getAsInt());
    }

    @Test
    public void theForcedLogoutNeedsNoActivity() {
        initialize();
        loginAsGuest();
        Map<String, Object> flags = new HashMap<>();
        flags.put("skip_expire_gamebase_token", true);
        flags.put("skip_idp_logout", true);
        flags.put("is_internal_call", true);
        // Seeded with a non-null value, so assertNull proves that the callback ran and passed
        // null.
        GamebaseException[] result = {new GamebaseException("pending", -1, "")};
        GamebaseCoreAuthStaticWrapper.logoutInternal(null, flags, null, error -> result[0] = error);
        // Lets the posted logout work and its callback run before the checks.
        host.idle();
        assertNull(result[0]);
        assertNull(Gamebase.getUserID());
    }

    /** A log collector stand-in that the internal reports reach from now on. */
    private LogCollector reports() throws Exception {
        // Starts a collector, forces the logger URL to it, and creates a logger with app key
        // gamebase-internal-report. Each test calls this before logging in, so the reports it
        // expects go to this collector.
        LogCollector collector = LogCollector.start();
        LoggerConfig.setForcedUrl(collector.getUrl());
        LoggerManager.getInstance().newLogger(host.activity(), new LoggerConfiguration.Builder().setAppKey("gamebase-internal-report").build());
        return collector;
    }

    @Test
    public void loginBeforeInitializeIsNotInitialized() throws Exception {
        LogCollector collector = reports();
        // Initializes the system info with a null configuration, then logs in without calling
        // initialize.
        GamebaseSystemInfo.getInstance().initialize(host.activity(), null); // as at a fresh start: no configuration yet
        JsonObject reply = host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        // Code 1 is the not-initialized refusal. The size check shows only this reply was sent to
        // the engine, and prints the sent lines if it fails.
        assertEquals(1, error(reply).get("code").getAsInt());
        assertEquals(host.sent().toString(), 1, host.sent().size());
        // Waits up to 10 s for a GBStabilityCode entry of GB_AUTH_LOGIN_FAILED_Auth.
        assertNotNull(collector.await("GBStabilityCode", "GB_AUTH_LOGIN_FAILED_Auth", 10_000));
    }

    @Test
    public void theReportsNameTheLastLoggedInIdP() throws Exception {
        LogCollector collector = reports();
        initialize();
        loginAsGuest();
        // The success report carries the provider just used, guest, as GBLastLoggedInIDP.
        assertEquals("guest", collector.await("GBStabilityCode", "GB_AUTH_LOGIN_SUCCESS_Auth", 10_000).getString("GBLastLoggedInIDP"));
    }

    @Test
    public void providersWithoutAdapterOrConsoleSettingsAreRefused() {
        initialize();
        // google is in the console's IdPs but has no adapter; "unknown" is in neither.
        assertEquals(3002, error(host.requestAsync("gamebase://login", "{\"providerName\":\"google\"}")).get("code").getAsInt());
        assertEquals(3202, error(host.requestAsync("gamebase://login", "{\"providerName\":\"unknown\"}")).get("code").getAsInt());
    }

    @Test
    public void aNotPlayableStatusRefusesLogin() {
        initialize();
        // A launching status of 303 turns the next login into error 3701 in the Launching domain.
        gateway.setLaunchingStatus(303, "Under maintenance");
        JsonObject error = error(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}"));
        assertEquals(3701, error.get("code").getAsInt());
        assertEquals("Launching", error.get("domain").getAsString());
    }

    @Test
    public void providerValuesAndBanInfoAreRead() {
        initialize();
        JsonObject token = loginAsGuest();
        // For guest, the provider access token is the authKey of the first authList entry. User
        // ID, profile and ban info read as empty strings while the member is not banned.
        String guestKey = token.getAsJsonObject("member").getAsJsonArray("authList").get(0).getAsJsonObject()
                .get("authKey").getAsString();
        assertEquals(guestKey, host.requestSync("gamebase://getAuthProviderAccessToken", "guest"));
        assertEquals("", host.requestSync("gamebase://getAuthProviderUserID", "guest"));
        assertEquals("", host.requestSync("gamebase://getAuthProviderProfile", "guest"));
        assertEquals("", host.requestSync("gamebase://getBanInfo", null));

        gateway.auth.ban(userId(token), "cheating");
        // After the ban, login fails with code 7, and getBanInfo then holds the member's userId
        // and a message containing the reason.
        assertEquals(7, error(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}")).get("code").getAsInt());
        JsonObject banInfo = JsonParser.parseString(host.requestSync("gamebase://getBanInfo", null)).getAsJsonObject();
        assertEquals(userId(token), banInfo.get("userId").getAsString());
        assertTrue(banInfo.get("message").getAsString().contains("cheating"));
    }
}
