package com.pridalio.android.gamebase.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

/** Starts the program and the gateway stand-in, and initializes as the game does. */
abstract class AuthTestBase {
    EngineHost host;
    GatewayServer gateway;

    @Before
    public void start() throws Exception {
        // GamebaseCore is one per process: each test starts uninitialized, logged out and with no report yet.
        for (String field : new String[]{"initialized", "auth", "internalReport"}) {
            Field declared = GamebaseCore.class.getDeclaredField(field);
            declared.setAccessible(true);
            declared.set(GamebaseCore.getInstance(), field.equals("initialized") ? false : null);
        }
        host = EngineHost.start();
        gateway = host.startGateway();
    }

    @After
    public void stop() {
        host.close();
    }

    void initialize() {
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
    }

    /** The reply's jsonData as JSON; fails on an error. */
    static JsonObject data(JsonObject reply) {
        if (error(reply) != null) {
            throw new AssertionError("error reply: " + reply);
        }
        return JsonParser.parseString(reply.get("jsonData").getAsString()).getAsJsonObject();
    }

    /** The reply's error, or null. */
    static JsonObject error(JsonObject reply) {
        JsonElement error = reply.get("gamebaseError");
        return error == null || error.isJsonNull() ? null : JsonParser.parseString(error.getAsString()).getAsJsonObject();
    }

    static String userId(JsonObject token) {
        return token.getAsJsonObject("member").get("userId").getAsString();
    }

    JsonObject loginAsGuest() {
        return data(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}"));
    }
}
