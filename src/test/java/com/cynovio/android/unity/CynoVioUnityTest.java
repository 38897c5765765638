/*
 * Drives the Unity plugin entry as Unity does. request wraps a URI, a fresh transaction ID and a
 * payload in a JSON envelope and calls CynoVioUnityPlugin.request. It then scans host.sent() for a
 * line addressed to GAME_OBJECT.METHOD whose JSON carries the same transaction ID, and checks that
 * the URI is echoed. The log collector and the launching server are started once, on the first
 * @Before. The logger and launching configs are forced to their URLs. APP_KEY is given a launching
 * configuration with the optional policy turned on. The tests cover core initialize, user ID,
 * debug mode, optional policies, per-project loggers named in the URI, a retry after a failed
 * initialize, and unsupported URIs.
 */
package com.cynovio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.CynoVio;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.stub.LaunchingServer;
import com.cynovio.stub.LogCollector;
import com.pridalio.android.gamebase.host.EngineHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sandbox of its own: the SDK is a process singleton that CynoVioCoreTest initializes with its own app key.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cynovio.android.unity")
public class CynoVioUnityTest {
    private static final String APP_KEY = "unity-app";
    private static LogCollector collector;
    /**
     * Static, so transaction IDs keep rising across tests and one test's earlier reply can never
     * match a later request.
     */
    private static int transaction;

    private EngineHost host;

    @Before
    public void start() throws Exception {
        // The collector and the launching server are kept in static state, so they are started and
        // configured only for the first test.
        if (collector == null) {
            collector = LogCollector.start();
            LaunchingServer launching = LaunchingServer.start();
            LoggerConfig.setForcedUrl(collector.getUrl());
            LaunchingConfig.setForcedUrl(launching.getUrl());
            // Gives APP_KEY a launching configuration with the optional policy setting on, which
            // the indicator test needs.
            launching.setConfiguration(APP_KEY, "{\"settings\":{\"ToastCore\":{\"enableOptionalPolicy\":true,\"feature\":{\"enable\":true}}}}");
        }
        host = EngineHost.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** Calls the entry as Unity does and returns the answer sent back to Unity. */
    private JSONObject request(String uri, String payload) throws Exception {
        // Pre-increment, so the first ID is "1".
        String id = String.valueOf(++transaction);
        // The payload is inserted as raw JSON, so callers pass "null" or an object literal.
        CynoVioUnityPlugin.request("{\"uri\":\"" + uri + "\",\"transactionId\":\"" + id + "\",\"payload\":" + payload + "}");
        // No idling happens before the scan, so the reply must already have been sent when request
        // returns.
        for (String line : host.sent()) {
            if (line.startsWith(CynoVioUnityPlugin.GAME_OBJECT + "." + CynoVioUnityPlugin.METHOD + " ")) {
                // A sent line is "GameObject.Method json"; everything after the first space is the
                // reply JSON.
                JSONObject reply = new JSONObject(line.substring(line.indexOf(' ') + 1));
                if (id.equals(reply.getString("transactionId"))) {
                    assertEquals(uri, reply.getString("uri"));
                    return reply;
                }
            }
        }
        // Reached when no sent line carries this transaction ID.
        throw new AssertionError("no answer to " + uri);
    }

    private JSONObject initialize() throws Exception {
        return request("toast://core/initialize", "{\"appKey\":\"" + APP_KEY + "\",\"serviceZone\":\"REAL\"}");
    }

    @Test
    public void initializeStartsTheSdk() throws Exception {
        assertTrue(initialize().getBoolean("isSuccessful"));
        assertTrue(CynoVio.getInstance().isActive());
        assertEquals(APP_KEY, CynoVio.getInstance().getAppKey());
    }

    @Test
    public void setAndGetUserId() throws Exception {
        assertTrue(request("toast://core/setuserid", "{\"userId\":\"player-1\"}").getBoolean("isSuccessful"));
        assertEquals("player-1", CynoVioSdk.getUserId());
        // The payload "null" is a JSON literal; the answer carries the user ID in its payload
        // object.
        assertEquals("player-1", request("toast://core/getuserid", "null").getJSONObject("payload").getString("userId"));
    }

    @Test
    public void setAndReadDebugMode() throws Exception {
        request("toast://core/setdebugmode", "{\"debugMode\":true}");
        assertTrue(request("toast://core/isdebugmode", "null").getJSONObject("payload").getBoolean("debugMode"));
        request("toast://core/setdebugmode", "{\"debugMode\":false}");
        // Read from the SDK directly, to show that the plugin call changed the SDK's state.
        assertFalse(CynoVioSdk.isDebugMode());
    }

    @Test
    public void optionalPoliciesReachTheIndicatorCollection() throws Exception {
        initialize();
        assertTrue(request("toast://core/setoptionalpolicies", "{\"policies\":[\"custom\"]}").getBoolean("isSuccessful"));
        // Waits up to 10 000 ms for a collected log whose body is "custom".
        JSONObject indicator = collector.await("body", "custom", 10_000);
        assertNotNull(indicator);
        // The indicator is sent under the app key as its project name.
        assertEquals(APP_KEY, indicator.getString("projectName"));
    }

    @Test
    public void instanceLoggerSendsToTheCollector() throws Exception {
        // The project key appears both in the URI path and in the payload.
        String init = "{\"projectKey\":\"unity-logs\",\"serviceZone\":\"REAL\",\"setting\":\"Default\"}";
        assertTrue(request("toast://logger/unity-logs/initialize", init).getBoolean("isSuccessful"));
        JSONObject log = request("toast://logger/unity-logs/log",
                "{\"projectKey\":\"unity-logs\",\"logLevel\":\"warn\",\"message\":\"from unity\",\"userFields\":{\"stage\":3}}");
        assertTrue(log.getBoolean("isSuccessful"));

        JSONObject sent = collector.await("body", "from unity", 10_000);
        assertEquals("unity-logs", sent.getString("projectName"));
        // A level given as "warn" arrives as "WARN".
        assertEquals("WARN", sent.getString("logLevel"));
        // The user field stage arrives as a field of the log itself.
        assertEquals(3, sent.getInt("stage"));
    }

    @Test
    public void instanceLoggerCanBeCreatedAgainAfterAFailure() throws Exception {
        String init = "{\"projectKey\":\"retry-logs\",\"serviceZone\":\"REAL\",\"setting\":\"Default\"}";
        // An unusable URL makes initialize fail. The collector URL is restored before the
        // assertion, so a failed assertion cannot leave later requests pointed at it.
        LoggerConfig.setForcedUrl("no collector");
        JSONObject failed = request("toast://logger/retry-logs/initialize", init);
        LoggerConfig.setForcedUrl(collector.getUrl());
        assertEquals(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode(), failed.getInt("resultCode"));

        assertTrue(request("toast://logger/retry-logs/initialize", init).getBoolean("isSuccessful"));
        // A second initialize of the same project key, after a successful one, is answered as
        // unsuccessful.
        assertFalse(request("toast://logger/retry-logs/initialize", init).getBoolean("isSuccessful"));
    }

    @Test
    public void unknownUriIsAnswered() throws Exception {
        // The URIs are an unknown core action, an empty project key and an extra path segment; all
        // three get UNSUPPORTED_ACTION.
        for (String uri : new String[] {"toast://core/nothing", "toast://logger//initialize", "toast://logger/a/b/initialize"}) {
            JSONObject reply = request(uri, "{}");
            assertFalse(reply.getBoolean("isSuccessful"));
            assertEquals(CommonPluginResultCode.UNSUPPORTED_ACTION.getCode(), reply.getInt("resultCode"));
        }
    }
}
