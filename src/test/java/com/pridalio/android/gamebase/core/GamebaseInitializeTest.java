/*
 * Tests the initialize engine message against a gateway server that the host starts on loopback. A
 * good configuration yields launching data with status 200. An empty app id, or a failing
 * launching handler, yields an error. A status changed on the gateway is seen by a later periodic
 * check. Each test gets a fresh host and gateway in start, and stop closes the host.
 */
package com.pridalio.android.gamebase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    /**
     * %s is filled with the app id; the version, zone and store are the same in every test.
     */
    private static final String CONFIGURATION =
            "{\"appID\":\"%s\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}";
    private EngineHost host;
    private GatewayServer gateway;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
    }

    @After
    public void stop() {
        // EngineHost.close also closes the gateway it started and restores System.out.
        host.close();
    }

    private JsonObject initialize(String appId) {
        return host.requestAsync("gamebase://initialize", String.format(CONFIGURATION, appId));
    }

    private static int launchingCode(JsonObject reply) {
        // jsonData is itself a JSON string, so it is parsed a second time to reach status.code.
        return JsonParser.parseString(reply.get("jsonData").getAsString()).getAsJsonObject()
                .getAsJsonObject("status").get("code").getAsInt();
    }

    @Test
    public void initializeRepliesWithTheLaunchingInfo() {
        JsonObject reply = initialize("app-1");
        // A success reply may omit gamebaseError or carry it as JSON null; either passes.
        assertTrue(reply.get("gamebaseError") == null || reply.get("gamebaseError").isJsonNull());
        assertEquals(200, launchingCode(reply));
        assertTrue(Gamebase.isInitialized());
    }

    @Test
    public void initializeWithAnEmptyAppIdIsAnInvalidParameter() {
        JsonObject reply = initialize("");
        JsonObject error = JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject();
        assertEquals(3, error.get("code").getAsInt());
        assertFalse(reply.has("jsonData") && !reply.get("jsonData").isJsonNull());
    }

    @Test
    public void aLaunchingServerFailureFailsInitialize() {
        // The handler throws on every getLaunching call, so initialize cannot get launching data.
        gateway.on("launching", "getLaunching", (header, parameter) -> {
            throw new IllegalStateException("launching is down");
        });
        JsonObject reply = initialize("app-1");
        JsonObject error = JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject();
        assertEquals(8001, error.get("code").getAsInt());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void aStatusThatIsNotPlayableIsSeenByTheNextCheck() throws Exception {
        initialize("app-1");
        gateway.setLaunchingStatus(303, "Under maintenance");
        long end = System.currentTimeMillis() + 10_000;
        // Moves the main looper's clock two minutes ahead so a scheduled check falls due. The loop
        // then waits up to 10 s for its reply to be handled off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        while (GamebaseCore.getInstance().getLaunchingStatus().getCode() != 303 && System.currentTimeMillis() < end) {
            host.idle();
            Thread.sleep(10);
        }
        int code = GamebaseCore.getInstance().getLaunchingStatus().getCode();
        assertEquals(303, code);
        assertFalse(GamebaseCore.isPlayable(code));
    }
}
