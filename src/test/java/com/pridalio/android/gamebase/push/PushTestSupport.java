package com.pridalio.android.gamebase.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynovio.android.push.standin.PushServerStandIn;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program, the gateway and the push server stand-ins (the push server through the
 * manifest meta-data com.cynovio.sdk.push.serverUrl) and initializes Gamebase through the engine.
 */
abstract class PushTestSupport {
    static final String AGREEMENT = "{\"pushEnabled\":true,\"adAgreement\":true,\"adAgreementNight\":false}";
    static final String PROVIDER = "com.pridalio.android.gamebase.gamebasepushinitprovider";
    final Application app = RuntimeEnvironment.getApplication();
    EngineHost host;
    GatewayServer gateway;
    PushServerStandIn server;
    private int optionCalls;

    @Before
    public void start() throws Exception {
        // No options kept in this process from an earlier test.
        PreferencesUtil.initialize(app);
        PreferencesUtil.remove(GamebaseToastPush.OPTIONS_KEY);
        CynoVioNotification.setDefaultOptions(app, null);
        startProviders();
        host = EngineHost.start();
        gateway = host.startGateway();
        server = new PushServerStandIn();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.cynovio.sdk.push.serverUrl", server.url());
        // FCM hands its token to the app's messaging service.
        messagingService().onNewToken("fcm-token-1");
    }

    @After
    public void stop() {
        server.stop();
        host.close();
    }

    /** What the system does at process start (Robolectric doesn't): creates the manifest's providers. */
    void startProviders() throws Exception {
        String name = app.getPackageManager().resolveContentProvider(PROVIDER, 0).name;
        Robolectric.setupContentProvider(Class.forName(name).asSubclass(ContentProvider.class), PROVIDER);
    }

    /** Initializes with an app id of this test alone (launching gives its own push app key), then logs in as guest. */
    void initialize() {
        String configuration = "{\"appID\":\"app-" + System.nanoTime() + "\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}";
        assertTrue(ok(host.requestAsync("gamebase://initialize", configuration)));
        assertTrue(ok(host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}")));
    }

    /** The service the manifest names for FCM's messages. */
    FirebaseMessagingService messagingService() throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
    }

    /** gamebase://registerPushWithOption: the agreement as jsonData, the options as extraData. */
    JsonObject registerWithOptions(String options) {
        int handle = 900 + ++optionCalls;
        GamebaseEngine.requestAsync(EngineHost.message("gamebase://registerPushWithOption", handle, AGREEMENT, options));
        return host.reply(handle, 10_000);
    }

    static boolean ok(JsonObject reply) {
        return reply != null && (reply.get("gamebaseError") == null || reply.get("gamebaseError").isJsonNull());
    }

    static int errorCode(JsonObject reply) {
        return JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject().get("code").getAsInt();
    }

    static JsonObject data(JsonObject reply) {
        return JsonParser.parseString(reply.get("jsonData").getAsString()).getAsJsonObject();
    }
}
