/*
 * Checks how state changes reach the game: gateway pushes, network broadcasts, analytics calls,
 * debug mode and the activity lifecycle. Each test begins with a fresh EngineHost and gateway
 * initialized with CONFIGURATION, and stop removes every observer before closing the host. Gateway
 * pushes are handled apart from the test thread, so await idles the host in 10 ms steps, up to
 * 1000 times, until a condition holds. host.events(name) returns the payloads the game received
 * under one event name, which lets tests check both content and count.
 */
package com.pridalio.android.gamebase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.build.LifecycleTracker;
import com.pridalio.android.gamebase.common.AppStateMonitor;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamebaseStateTest {
    /**
     * The app id, version, zone and store code used by every initialize in this class, including
     * the repeated one in afterASecondInitializeAPushIsHandledOnce.
     */
    static final String CONFIGURATION =
            "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}";
    private EngineHost host;
    private GatewayServer gateway;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
        host.requestAsync("gamebase://initialize", CONFIGURATION);
    }

    @After
    public void stop() {
        // Removes any observer a test left registered, before the host closes.
        Gamebase.removeAllObservers();
        host.close();
    }

    /**
     * Same polling as elsewhere: up to 1000 rounds of idle plus 10 ms sleep, then a final assert.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aStatusChangePushedByTheGatewayReachesTheObserversAndEventHandlers() throws Exception {
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        Observer observer = messages::add;
        Gamebase.addObserver(observer);
        GamebaseEventHandlerManager.addEventHandler(events::add);
        try {
            // The status is set on the gateway before the push, so code 303 is what the observer
            // and the handler receive.
            gateway.setLaunchingStatus(303, "Under maintenance");
            gateway.push("launching", new JSONObject());
            await(() -> !messages.isEmpty());
            assertEquals("launching", messages.get(0).type);
            assertEquals(303, messages.get(0).data.get("code"));
            // The same change also reaches event handlers, under category observerlaunching, with
            // code 303 in its data.
            assertEquals("observerlaunching", events.get(0).getCategory());
            assertEquals(303, new JSONObject(events.get(0).getData()).getInt("code"));
        } finally {
            Gamebase.removeObserver(observer);
        }
    }

    @Test
    public void aKickoutPushReachesTheGameAsEvents() throws Exception {
        // One kickout push must yield one appKickout event carrying the message and one
        // appKickoutMessageReceived event.
        gateway.push("appKickout", new JSONObject().put("message", "kicked out"));
        await(() -> host.events("appKickout").size() == 1);
        assertEquals("kicked out", new JSONObject(host.events("appKickout").get(0)).getString("message"));
        assertEquals(1, host.events("appKickoutMessageReceived").size());
    }

    @Test
    public void afterASecondInitializeAPushIsHandledOnce() throws Exception {
        // Initializes a second time on top of the initialize done in start.
        host.requestAsync("gamebase://initialize", CONFIGURATION);
        gateway.push("appKickout", new JSONObject());
        await(() -> !host.events("appKickout").isEmpty());
        // Keeps idling for about a second after the first event, giving any duplicate time to
        // arrive before the count is checked.
        for (int i = 0; i < 100; i++) {
            host.idle();
            Thread.sleep(10);
        }
        assertEquals(1, host.events("appKickout").size());
    }

    @Test
    public void aNetworkChangeReachesTheGame() throws Exception {
        ConnectivityManager connectivity = host.activity().getSystemService(ConnectivityManager.class);
        // Makes the ConnectivityManager shadow report a connected Wi-Fi network before the
        // connectivity broadcast is sent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        // The game receives an observernetwork event whose code is NetworkManager.TYPE_WIFI.
        assertEquals(NetworkManager.TYPE_WIFI, new JSONObject(host.events("observernetwork").get(0)).getInt("code"));
    }

    @Test
    public void gameUserDataAndLevelUpReachTheGateway() throws Exception {
        // GameUserData's arguments come back on the gateway as userLevel 10 and characterId
        // character-1, and LevelUpData's as userLevel 11 and levelUpTime 1234.
        Gamebase.Analytics.setGameUserData(new GameUserData(10, "channel-1", "character-1"));
        Gamebase.Analytics.traceLevelUp(new LevelUpData(11, 1234L));
        // The wait covers both calls, since neither is asserted to arrive first.
        await(() -> !gateway.received("analytics", "traceLevelUp").isEmpty()
                && !gateway.received("analytics", "setGameUserData").isEmpty());
        JSONObject userData = gateway.received("analytics", "setGameUserData").get(0).getJSONObject("parameter");
        assertEquals(10, userData.getInt("userLevel"));
        assertEquals("character-1", userData.getString("characterId"));
        JSONObject levelUp = gateway.received("analytics", "traceLevelUp").get(0).getJSONObject("parameter");
        assertEquals(11, levelUp.getInt("userLevel"));
        assertEquals(1234L, levelUp.getLong("levelUpTime"));
    }

    @Test
    public void debugModeIsSetAndRead() {
        // The value set by setDebugMode is read back by isDebugMode in both directions.
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
    }

    @Test
    public void foregroundAndBackgroundAreTracked() {
        List<String> states = new CopyOnWriteArrayList<>();
        AppStateMonitor.Listener listener = new AppStateMonitor.Listener() {
            @Override
            public void onEnterForeground() {
                states.add("foreground");
            }

            @Override
            public void onEnterBackground() {
                states.add("background");
            }
        };
        LifecycleTracker.INSTANCE.addListener(listener);
        try {
            // Reads the host's private controller field to drive the game activity's lifecycle
            // directly.
            ActivityController<?> game = ReflectionHelpers.getField(host, "controller");
            // Stopping the game activity must produce one background callback, and starting it
            // again one foreground callback, in that order.
            game.pause().stop();
            game.start().resume();
            assertEquals(List.of("background", "foreground"), states);
        } finally {
            LifecycleTracker.INSTANCE.removeListener(listener);
        }
    }
}
