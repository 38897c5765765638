package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the program, the gateway stand-in and gamebase://initialize; then shows and drives the web view. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebTestBase {
    protected EngineHost host;
    protected GatewayServer gateway;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
    }

    @After
    public void stop() {
        host.close();
    }

    /** An async engine call with extraData, under the given handle. */
    protected void send(String scheme, int handle, String jsonData, String extraData) {
        GamebaseEngine.requestAsync(EngineHost.message(scheme, handle, jsonData, extraData));
        host.idle();
    }

    /** The web view the game's activity started, created: the started intent must be for it. */
    protected ActivityController<WebViewActivity> openedWebView() throws InterruptedException {
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10_000; intent == null && System.currentTimeMillis() < end; ) {
            host.idle();
            intent = shadowOf(host.activity()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    protected static WebView webView(ActivityController<WebViewActivity> view) {
        return view.get().findViewById(R.id.gamebase_webview);
    }

    /** The page navigates to url: what the web view's client makes of it (true: handled in the app). */
    protected static boolean navigate(ActivityController<WebViewActivity> view, String url) {
        WebView webView = webView(view);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected static JsonObject error(JsonObject reply) {
        return JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject();
    }

    protected static boolean failed(JsonObject reply) {
        return reply.has("gamebaseError") && !reply.get("gamebaseError").isJsonNull();
    }
}
