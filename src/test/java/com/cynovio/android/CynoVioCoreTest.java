/*
 * Runs the core SDK under Robolectric against local stubs: a LogCollector receives every sent log
 * and a LaunchingServer answers launching requests, both started once and reached through forced
 * URLs. Tests cover session start, launching policy and caching, logging and crash reporting, each
 * on a fresh EngineHost activity. Results are checked through collector.await, which returns the
 * first log whose field has the given value, or null when none arrives in the given milliseconds.
 */
package com.cynovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.crash.ndk.JniNativeCrashApi;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingConfig;
import com.cynovio.android.launching.LaunchingInfo;
import com.cynovio.android.launching.LaunchingManager;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.stub.LaunchingServer;
import com.cynovio.stub.LogCollector;
import com.pridalio.android.gamebase.host.EngineHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CynoVioCoreTest {
    private static final String APP_KEY = "game-app";
    /**
     * Launching configuration; %s sets enableOptionalPolicy, and the feature block drops the
     * androidId field and the blocked group, both of which later tests check.
     */
    private static final String CONFIG = "{\"settings\":{\"ToastCore\":{\"enableOptionalPolicy\":%s,"
            + "\"feature\":{\"enable\":true,\"excludeFields\":[\"androidId\"],\"excludeGroups\":[\"blocked\"]}}}}";
    /**
     * Longest wait, in milliseconds, for a log that must arrive.
     */
    private static final long WAIT = 10_000;

    // The SDK is a process singleton: one collector and one launching server serve every test.
    private static LogCollector collector;
    private static LaunchingServer launching;

    private EngineHost host;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The null check makes the stubs, forced URLs and APP_KEY's configuration a one-time setup
        // shared by every later test; APP_KEY runs with the optional policy off.
        if (collector == null) {
            collector = LogCollector.start();
            launching = LaunchingServer.start();
            LoggerConfig.setForcedUrl(collector.getUrl());
            LaunchingConfig.setForcedUrl(launching.getUrl());
            launching.setConfiguration(APP_KEY, String.format(CONFIG, false));
        }
        host = EngineHost.start();
        activity = host.activity();
    }

    @After
    public void stop() {
        host.close();
    }

    private static LaunchingInfo fetch(LaunchingManager manager) throws Exception {
        // Runs getLaunching on a separate thread and blocks for its result, keeping the network
        // call off the test's main thread.
        return Executors.newSingleThreadExecutor().submit(manager::getLaunching).get();
    }

    private Logger newLogger(String appKey, LoggerSettings settings) {
        // A separate logger for the given app key and settings in the REAL zone, independent of
        // the initialized SDK's app key.
        return LoggerManager.getInstance().newLogger(activity, new LoggerConfiguration.Builder()
                .setAppKey(appKey).setServiceZone(ServiceZone.REAL).setSettings(settings).build());
    }

    @Test
    public void initializeStartsTheSession() {
        CynoVioSdk.initialize(activity, APP_KEY, ServiceZone.REAL);

        CynoVio sdk = CynoVio.getInstance();
        assertTrue(sdk.isActive());
        assertNotNull(sdk.getSessionId());
        assertEquals(APP_KEY, sdk.getAppKey());
        // The instance and the static facade must report the same device ID.
        assertEquals(sdk.getDeviceId(activity), CynoVioSdk.getDeviceId(activity));
    }

    @Test
    public void indicatorsAreSentUnderTheLaunchingPolicy() throws Exception {
        CynoVioSdk.initialize(activity, APP_KEY, ServiceZone.REAL);

        // The first log for APP_KEY must be the appDetail indicator, with androidId removed by
        // excludeFields.
        JSONObject indicator = collector.await("projectName", APP_KEY, WAIT);
        assertNotNull(indicator);
        assertEquals("indicator", indicator.getString("logType"));
        assertEquals("appDetail", indicator.getString("body"));
        assertEquals(activity.getPackageName(), indicator.getString("packageName"));
        assertFalse(indicator.has("androidId"));
        // A second indicator, with body nbi, must follow.
        assertNotNull(collector.await("body", "nbi", WAIT));
        // The first launching request on record must carry the subKey built from the app key.
        assertTrue(launching.getRequests().get(0).contains("subKey=launching.V1." + APP_KEY));
    }

    @Test
    public void optionalPoliciesWaitForTheGameAndSkipExcludedGroups() throws Exception {
        // optional-app runs with enableOptionalPolicy true, so indicators are held until the game
        // supplies its policies.
        launching.setConfiguration("optional-app", String.format(CONFIG, true));
        CoreProcessor processor = new CoreProcessor(activity,
                new LaunchingManager(activity, ServiceZone.REAL, "optional-app"),
                new IndicatorCollector(activity, "optional-app"));

        processor.activate();
        // With the optional policy on, nothing may be sent within a second of activation.
        assertNull(collector.await("projectName", "optional-app", 1000));

        // blocked is in excludeGroups, so only custom may be sent.
        processor.setOptionalPolicies(Arrays.asList("blocked", "custom"));
        JSONObject indicator = collector.await("projectName", "optional-app", WAIT);
        assertEquals("custom", indicator.getString("body"));
    }

    @Test
    public void launchingIsCachedAndStoredForWhenTheServerFails() throws Exception {
        launching.setConfiguration("cached-app", String.format(CONFIG, true));
        LaunchingManager manager = new LaunchingManager(activity, ServiceZone.REAL, "cached-app");
        // The first fetch reaches the server and sees enableOptionalPolicy true.
        assertTrue(fetch(manager).isOptionalPolicyEnabled());

        // After the server's configuration is removed, the same manager must still report true;
        // requests counts the server calls made so far.
        launching.setConfiguration("cached-app", null);
        assertTrue(fetch(manager).isOptionalPolicyEnabled());
        int requests = launching.getRequests().size();

        // A new manager makes exactly one more request, which finds no configuration, yet returns
        // the stored info with its blocked feature group.
        LaunchingInfo stored = fetch(new LaunchingManager(activity, ServiceZone.REAL, "cached-app"));
        assertEquals(requests + 1, launching.getRequests().size());
        assertTrue(stored.isOptionalPolicyEnabled());
        assertEquals(Collections.singletonList("blocked"), stored.getFeatureGroups());
    }

    @Test
    public void unknownAppKeyGivesNoLaunchingAndIsReported() throws Exception {
        launching.setError("unknown-app", 90404, "no such app key");

        // The manager answers null instead of throwing, and the failure is reported as an event
        // with code 9001 whose body joins the server's code and message with a colon.
        assertNull(fetch(new LaunchingManager(activity, ServiceZone.REAL, "unknown-app")));
        JSONObject event = collector.await("launchingAppKey", "unknown-app", WAIT);
        assertEquals(9001, event.getInt("eventCode"));
        assertEquals("90404:no such app key", event.getString("body"));
    }

    @Test
    public void loggerSendsEachLevelWithFields() throws Exception {
        Logger logger = newLogger("log-app", null);
        // A user field set once must appear on every later log.
        logger.setUserField("player", "p1");

        for (LogLevel level : LogLevel.values()) {
            // One log per level, each with a stage field equal to the level's ordinal.
            logger.log(level, "message " + level, Collections.singletonMap("stage", level.ordinal()));
        }
        for (LogLevel level : LogLevel.values()) {
            // Logs are found by body, so the order in which levels arrive doesn't matter.
            JSONObject log = collector.await("body", "message " + level, WAIT);
            assertEquals(level.name(), log.getString("logLevel"));
            assertEquals(level.ordinal(), log.getInt("stage"));
            assertEquals("p1", log.getString("player"));
            assertEquals("log-app", log.getString("projectName"));
        }
    }

    @Test
    public void auditLogCarriesAppAndDeviceDetails() throws Exception {
        // The first argument becomes the log type and each map entry a top-level field of the sent
        // log.
        AuditLogger.getInstance(activity).log("purchase", LogLevel.WARN, "audit entry",
                Collections.<String, Object>singletonMap("item", "sword"));

        JSONObject log = collector.await("body", "audit entry", WAIT);
        assertEquals("purchase", log.getString("logType"));
        assertEquals(activity.getPackageName(), log.getString("appID"));
        assertEquals(CynoVio.getInstance().getLaunchedId(), log.getString("launchedID"));
        assertFalse(log.getString("deviceID").isEmpty());
        assertEquals("sword", log.getString("item"));
    }

    @Test
    public void uncaughtExceptionReachesTheCollectorBeforeThePreviousHandler() throws Exception {
        // Saved and restored in finally so the handlers set here don't reach later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicBoolean reportedFirst = new AtomicBoolean();
        // Installed before the SDK's crash handling is set up; the SDK is expected to chain to it,
        // and it records whether the crash log had already reached the collector.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                // A zero wait only checks logs that have already arrived.
                reportedFirst.set(collector.await("crashSource", "android-java", 0) != null);
            } catch (Exception ignored) {
            }
        });
        try {
            CynoVioSdk.initialize(activity, APP_KEY, ServiceZone.REAL);
            newLogger("crash-app", new LoggerSettings(true));

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("game over");
            });
            crashing.start();
            // The uncaught handlers run on the dying thread before it ends, so after join both
            // have run.
            crashing.join(WAIT);

            // True only if the SDK sent the crash before calling the saved handler.
            assertTrue(reportedFirst.get());
            JSONObject crash = collector.await("crashSource", "android-java", 0);
            assertEquals("CRASH", crash.getString("logType"));
            assertEquals("FATAL", crash.getString("logLevel"));
            // The crash carries the session ID of the initialized SDK.
            assertEquals(CynoVio.getInstance().getSessionId(), crash.getString("sessionId"));
            assertTrue(crash.getString("body").contains("IllegalStateException: game over"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void nativeCrashReporterClearsOldDumpsAndReportsNewOnes() throws Exception {
        // An old dump planted in the native dump folder must be deleted once a crash-reporting
        // logger starts.
        File dumpDir = new File(activity.getFilesDir(), "toast/native/crash/dump");
        assertTrue(dumpDir.mkdirs());
        File oldDump = new File(dumpDir, "old.dmp");
        assertTrue(oldDump.createNewFile());
        // Restored in finally so a handler installed while setting up crash reporting doesn't
        // carry into later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            newLogger("native-app", new LoggerSettings(true));
            assertFalse(oldDump.exists());

            // crash returns the path of the dump it wrote, and the report is matched by that path.
            String dumpPath = JniNativeCrashApi.crash();
            JSONObject crash = collector.await("dumpPath", dumpPath, 0);
            assertEquals("breakpad", crash.getString("crashEngine"));
            assertEquals("android-cpp", crash.getString("crashSource"));
            assertEquals("native-app", crash.getString("projectName"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
