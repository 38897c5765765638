/*
 * Checks how presence heartbeats and logout-error reports act on a logged-in guest. Setup starts
 * the host and gateway, initializes as app-1, logs in as guest and records every Gamebase event in
 * events, so each test begins logged in with an empty event list. A heartbeat is sent only when
 * beat advances the main looper by one scheduler period; gateway handling and the SDK's answers
 * then run apart from the test thread, so await keeps idling the host until a condition holds. A
 * refused token logs the user out, a ban shows an alert and notifies observers, and
 * reportLogoutError logs out for code 3011 but not for code 6.
 */
package com.pridalio.android.gamebase.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLogoutManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    private EngineHost host;
    private GatewayServer gateway;
    /**
     * Thread-safe list, because the test reads events while other threads may add them.
     */
    private final List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
        host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        assertNotNull(Gamebase.getUserID());
        GamebaseEventHandlerManager.addEventHandler(events::add);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the host each round so
     * main-looper work can run; the final assert fails the test if the condition never became
     * true.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves Robolectric's main-looper clock forward by exactly one heartbeat period, so one
     * scheduled heartbeat falls due and runs.
     */
    private void beat() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatScheduler.PERIOD_MILLIS));
    }

    @Test
    public void aRefusedHeartbeatLogsTheUserOutAndSendsLoggedOut() throws Exception {
        String userId = Gamebase.getUserID();
        beat();
        // The first heartbeat goes through the gateway's normal handler; its userId and appId tie
        // it to this login and to the initialize configuration.
        await(() -> gateway.received("presence", "heartbeat").size() == 1);
        JSONObject heartbeat = gateway.received("presence", "heartbeat").get(0);
        assertEquals(userId, heartbeat.getJSONObject("parameter").getString("userId"));
        assertEquals("app-1", heartbeat.getJSONObject("pathParameter").getString("appId"));
        // From here on, every heartbeat is answered with gateway failure -4010203.
        gateway.on("presence", "heartbeat", (header, parameter) -> {
            throw new GatewayServer.Failure(-4010203, "invalid token", null);
        });
        // Installing the failing handler changes nothing by itself; the logout waits for the next
        // beat.
        assertEquals(userId, Gamebase.getUserID());

        beat();
        await(() -> Gamebase.getUserID() == null && !events.isEmpty());
        assertEquals("loggedOut", events.get(0).getCategory());
        JSONObject data = new JSONObject(events.get(0).getData());
        // The event data nests JSON inside strings twice: extras is a string holding an object
        // whose error is again a string, and that object's code is 3011.
        assertEquals(3011, new JSONObject(new JSONObject(data.getString("extras")).getString("error")).getInt("code"));
        // The same payload must also have reached the engine host as exactly one loggedOut event.
        assertEquals(List.of(events.get(0).getData()), host.events("loggedOut"));
    }

    @Test
    public void aBannedMembersHeartbeatShowsTheAlertThenTellsTheObserversAndKeepsTheLogin() throws Exception {
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        Observer observer = messages::add;
        Gamebase.addObserver(observer);
        try {
            // ban makes the gateway treat this user as banned, with the given reason, when the
            // next heartbeat arrives.
            gateway.auth.ban(Gamebase.getUserID(), "banned for cheating");
            beat();
            await(() -> shadowOf(host.activity()).peekNextStartedActivity() != null);
            Intent alert = shadowOf(host.activity()).getNextStartedActivity();
            assertEquals(HeartbeatAlertActivity.class.getName(), alert.getComponent().getClassName());
            assertTrue(alert.getStringExtra("alertMessage").contains("banned for cheating"));
            // Observers have not been told yet while the alert is only started.
            assertTrue(messages.isEmpty());

            // Runs the alert activity through its whole lifecycle up to destroy; the wait that
            // follows shows that this is what releases the observer message.
            Robolectric.buildActivity(HeartbeatAlertActivity.class, alert).setup().pause().stop().destroy();
            await(() -> !messages.isEmpty());
            assertEquals("heartbeat", messages.get(0).type);
            // The observer message carries code 7, and unlike after the invalid token the user
            // stays logged in.
            assertEquals(7, messages.get(0).data.get("code"));
            assertNotNull(Gamebase.getUserID());
            assertEquals("observerheartbeat", events.get(0).getCategory());
        } finally {
            Gamebase.removeObserver(observer);
        }
    }

    @Test
    public void onlyAnInvalidTokenForcesTheLogout() throws Exception {
        // Code 6 must be ignored: after idling, the user is still logged in and no event fired.
        GamebaseLogoutManager.reportLogoutError(new GamebaseException("test", 6, "invalid member"));
        host.idle();
        assertNotNull(Gamebase.getUserID());
        assertTrue(events.isEmpty());

        GamebaseLogoutManager.reportLogoutError(new GamebaseException("test", 3011, "invalid token"));
        await(() -> Gamebase.getUserID() == null);
        // The logout event carries the reported exception's message.
        assertEquals("invalid token", new JSONObject(events.get(0).getData()).getString("message"));
    }
}
