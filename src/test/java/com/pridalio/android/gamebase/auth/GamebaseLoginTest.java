package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper;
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
        JsonObject token = data(host.requestAsync("gamebase://loginForLastLoggedInProvider", ""));
        assertEquals(userId, userId(token));
    }

    @Test
    public void logoutEndsTheLoginOnce() {
        initialize();
        loginAsGuest();
        assertNull(error(host.requestAsync("gamebase://logout", "")));
        assertNull(Gamebase.getAccessToken());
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
        GamebaseException[] result = {new GamebaseException("pending", -1, "")};
        GamebaseCoreAuthStaticWrapper.logoutInternal(null, flags, null, error -> result[0] = error);
        host.idle();
        assertNull(result[0]);
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void loginBeforeInitializeIsNotInitialized() {
        JsonObject reply = host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        assertEquals(1, error(reply).get("code").getAsInt());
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
        gateway.setLaunchingStatus(303, "Under maintenance");
        JsonObject error = error(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}"));
        assertEquals(3701, error.get("code").getAsInt());
        assertEquals("Launching", error.get("domain").getAsString());
    }

    @Test
    public void providerValuesAndBanInfoAreRead() {
        initialize();
        JsonObject token = loginAsGuest();
        String guestKey = token.getAsJsonObject("member").getAsJsonArray("authList").get(0).getAsJsonObject()
                .get("authKey").getAsString();
        assertEquals(guestKey, host.requestSync("gamebase://getAuthProviderAccessToken", "guest"));
        assertEquals("", host.requestSync("gamebase://getAuthProviderUserID", "guest"));
        assertEquals("", host.requestSync("gamebase://getAuthProviderProfile", "guest"));
        assertEquals("", host.requestSync("gamebase://getBanInfo", null));

        gateway.auth.ban(userId(token), "cheating");
        assertEquals(7, error(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}")).get("code").getAsInt());
        JsonObject banInfo = JsonParser.parseString(host.requestSync("gamebase://getBanInfo", null)).getAsJsonObject();
        assertEquals(userId(token), banInfo.get("userId").getAsString());
        assertTrue(banInfo.get("message").getAsString().contains("cheating"));
    }
}
