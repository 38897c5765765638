/*
 * Tests the logger's engine schemes and the internal stability reports by sending scheme requests
 * through an EngineHost and reading what reaches a shared LogCollector. Setup runs in a fixed
 * order: start the collector and force the logger URL to it, start the host, register the internal
 * report logger, start the gateway, then request initialize. Each test posts logger or login
 * schemes, or calls the report function directly. It then waits for the collector entry whose
 * named field holds a value unique to that test.
 */
package com.pridalio.android.gamebase.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.stub.LogCollector;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.host.EngineHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logger's engine schemes and the internal reports, each after gamebase://initialize. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest {
    /**
     * Timeout passed to every collector await and host reply below.
     */
    private static final long WAIT = 10_000;
    /**
     * Static and started only on the first setup, so one collector serves every test and its logs
     * pile up; tests therefore find entries by a unique field value, never by position.
     */
    private static LogCollector collector;
    private EngineHost host;

    @Before
    public void start() throws Exception {
        // The forced URL has to be set before any logger is created, or those loggers would send
        // elsewhere.
        if (collector == null) {
            collector = LogCollector.start();
            LoggerConfig.setForcedUrl(collector.getUrl());
        }
        host = EngineHost.start();
        // The internal reports' logger is a process singleton: point it at this collector too.
        LoggerManager.getInstance().newLogger(host.activity(),
                new LoggerConfiguration.Builder().setAppKey("gamebase-internal-report").build());
        host.startGateway();
        // The appID given here reappears as GBProjectAppID in the version mismatch report.
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"logger-app\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The JSON is built by concatenation, so an appKey containing a quote would break it; crash
     * reporting is turned off in every test.
     */
    private void initializeLogger(String appKey) {
        host.post("gamebase://loggerInitialize", "{\"appKey\":\"" + appKey + "\",\"enableCrashReporter\":false}");
    }

    @Test
    public void initializeCreatesTheLoggerOfTheAppKeyButNotForAnEmptyOne() {
        // An empty appKey is expected to create no logger at all.
        initializeLogger("");
        assertFalse(LoggerManager.getInstance().hasLogger(""));
        initializeLogger("init-key");
        assertTrue(LoggerManager.getInstance().hasLogger("init-key"));
    }

    @Test
    public void eachLevelReachesTheCollectorWithItsFields() throws Exception {
        initializeLogger("levels-key");
        for (String level : new String[]{"Debug", "Info", "Warn", "Error", "Fatal"}) {
            host.post("gamebase://logger" + level,
                    "{\"message\":\"level " + level + "\",\"userFields\":{\"stage\":3,\"boss\":{\"hp\":9}}}");
            // Each message is unique per level, so matching "body" on it picks this iteration's
            // entry out of the shared collector.
            JSONObject log = collector.await("body", "level " + level, WAIT);
            assertEquals(level.toUpperCase(), log.getString("logLevel"));
            assertEquals("levels-key", log.getString("projectName"));
            // The numeric user field arrives as the string "3", and the nested object arrives as
            // JSON text that has to be parsed again.
            assertEquals("3", log.getString("stage"));
            assertEquals(9, new JSONObject(log.getString("boss")).getInt("hp"));
        }
        // With userFields left out, the log is still expected to be sent.
        host.post("gamebase://loggerInfo", "{\"message\":\"no fields\"}");
        assertNotNull(collector.await("body", "no fields", WAIT));
    }

    @Test
    public void aUserFieldGoesWithEveryLaterLog() throws Exception {
        initializeLogger("field-key");
        host.post("gamebase://loggerSetUserField", "{\"key\":\"guild\",\"value\":\"north\"}");
        host.post("gamebase://loggerWarn", "{\"message\":\"after field\"}");
        assertEquals("north", collector.await("body", "after field", WAIT).getString("guild"));
    }

    @Test
    public void theListenerSendsEachSentLogBackAsJson() {
        initializeLogger("listener-key");
        // The returned handle identifies the listener, and reply waits for the event sent back to
        // it.
        int handle = host.post("gamebase://loggerSetListener", null);
        host.post("gamebase://loggerInfo", "{\"message\":\"heard\",\"userFields\":{\"k\":\"v\"}}");
        JsonObject event = host.reply(handle, WAIT);
        assertEquals("gamebase://loggerListenerOnSuccess", event.get("scheme").getAsString());
        // jsonData is a JSON string inside the event, so it is parsed a second time.
        JsonObject entry = JsonParser.parseString(event.get("jsonData").getAsString()).getAsJsonObject();
        assertEquals("heard", entry.get("message").getAsString());
        assertEquals("INFO", entry.get("logLevel").getAsString());
        assertEquals("v", entry.getAsJsonObject("userFields").get("k").getAsString());
    }

    @Test
    public void aFailedLoginIsReported() throws Exception {
        // An unknown provider name makes login fail with an error in the reply.
        JsonObject reply = host.requestAsync("gamebase://login", "{\"providerName\":\"nosuch\"}");
        assertNotNull(reply.get("gamebaseError").getAsString());
        // The report is found by its GBIdPCode, which carries the provider name that failed.
        JSONObject report = collector.await("GBIdPCode", "nosuch", WAIT);
        assertEquals("GB_AUTH_LOGIN_FAILED_Auth", report.getString("GBStabilityCode"));
        assertEquals("ERROR", report.getString("logLevel"));
        assertEquals("Auth", report.getString("GBCategory"));
    }

    @Test
    public void aVersionMismatchIsReportedOnceUnderItsRule() throws Exception {
        GamebaseInternalReportKt.reportVersionMismatched("Check Adapter Version(test)", "adapter 1.0 != 2.81.0");
        JSONObject report = collector.await("GBFuncName", "Check Adapter Version(test)", WAIT);
        assertEquals("GB_FUNC_ERROR_COMMON", report.getString("body"));
        assertEquals("adapter 1.0 != 2.81.0", report.getString("GBErrorLog"));
        assertEquals("logger-app", report.getString("GBProjectAppID"));
        assertEquals(host.activity().getPackageName(), report.getString("GBGameID"));
        // The second identical call below must add no log; the 500 ms sleep gives an asynchronous
        // send time to show up before the count is compared.
        int sent = collector.getLogs().size();
        GamebaseInternalReportKt.reportVersionMismatched("Check Adapter Version(test)", "adapter 1.0 != 2.81.0");
        Thread.sleep(500);
        assertEquals(sent, collector.getLogs().size());
    }
}
