package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.Gamebase;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
