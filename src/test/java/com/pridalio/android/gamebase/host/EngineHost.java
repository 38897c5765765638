package com.pridalio.android.gamebase.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.activity.GamebaseMainGameActivity;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;

import com.pridalio.gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does the engine's part, for the tests and the example host: starts the game's activity (the
 * program's start), hands engine messages to GamebaseEngine as Unity does, runs the main looper
 * and collects what the native code sends back through UnityPlayer.UnitySendMessage.
 */
public final class EngineHost implements AutoCloseable {
    private static final String SENT = "UnitySendMessage ";
    private final ActivityController<GamebaseMainGameActivity> controller;
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final PrintStream out = System.out;
    private int handle;
    private GatewayServer gateway;

    private EngineHost() {
        // The Unity stand-in prints each message it receives: keep a copy of those lines.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                if (text.startsWith(SENT)) {
                    sent.add(text.substring(SENT.length()));
                }
                line.reset();
            }
        }, true));
        controller = Robolectric.buildActivity(GamebaseMainGameActivity.class).setup();
    }

    /** Starts GamebaseMainGameActivity as the launcher does. */
    public static EngineHost start() {
        return new EngineHost();
    }

    public GamebaseMainGameActivity activity() {
        return controller.get();
    }

    public static String message(String scheme, int handle, String jsonData, String extraData) {
        JsonObject message = new JsonObject();
        message.addProperty("scheme", scheme);
        message.addProperty("handle", handle);
        message.addProperty("jsonData", jsonData);
        message.addProperty("extraData", extraData);
        return message.toString();
    }

    /**
     * Starts the gateway stand-in on loopback and points the app's manifest meta-data
     * (GamebaseCore.GATEWAY_URL_KEY) at it, as a game's manifest names its gateway.
     */
    public GatewayServer startGateway() throws Exception {
        gateway = new GatewayServer();
        String url = gateway.start();
        ApplicationInfo info = shadowOf(activity().getPackageManager())
                .getInternalMutablePackageInfo(activity().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(GamebaseCore.GATEWAY_URL_KEY, url);
        return gateway;
    }

    /** A sync engine call: the reply. */
    public String requestSync(String scheme, String jsonData) {
        String reply = GamebaseEngine.requestSync(message(scheme, ++handle, jsonData, null));
        idle();
        return reply;
    }

    /** An async engine call that expects no reply: sends it and runs the main looper. */
    public int post(String scheme, String jsonData) {
        GamebaseEngine.requestAsync(message(scheme, ++handle, jsonData, null));
        idle();
        return handle;
    }

    /** An async engine call: its reply (NativeMessage JSON), or null if none came within 10 s. */
    public JsonObject requestAsync(String scheme, String jsonData) {
        return reply(post(scheme, jsonData), 10_000);
    }

    /** The first reply sent back for handle, waiting up to timeoutMillis while running the main looper. */
    public JsonObject reply(int handle, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle();
            for (String line : sent) {
                JsonObject reply = JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject();
                if (reply.has("handle") && reply.get("handle").getAsInt() == handle) {
                    return reply;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Everything sent back to the engine so far, one "object.method message" line each. */
    public List<String> sent() {
        return sent;
    }

    /** The data of each event of category sent to the engine (scheme GamebaseEngine.EVENT_SCHEME). */
    public List<String> events(String category) {
        List<String> events = new ArrayList<>();
        for (String line : sent) {
            JsonObject message = JsonParser.parseString(line.substring(line.indexOf(' ') + 1)).getAsJsonObject();
            JsonObject event = GamebaseEngine.EVENT_SCHEME.equals(message.get("scheme").getAsString())
                    ? JsonParser.parseString(message.get("jsonData").getAsString()).getAsJsonObject() : null;
            if (event != null && category.equals(event.get("category").getAsString())) {
                events.add(event.has("data") ? event.get("data").getAsString() : null);
            }
        }
        return events;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
        if (gateway != null) {
            try {
                gateway.close();
            } catch (Exception ignored) {
            }
        }
        System.setOut(out);
    }
}
