/*
 * Checks the plain web view requests: opening a URL in the browser and showing a configured web
 * view whose listed schemes come back as scheme events. It also covers closing the view from the
 * engine, refusing an empty URL, and how a second request behaves while a view is open. EXTRA
 * lists the schemes the page may send to the game and the handle, 77, that carries those events
 * and comes back in the close reply.
 */
package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WebViewTest extends WebTestBase {
    private static final String EXTRA = "{\"schemeList\":[\"mygame://\"],\"schemeEvent\":77}";

    @Test
    public void openWebBrowserOpensTheUrlInTheBrowser() {
        String url = gateway.pageUrl("community");
        host.post("gamebase://openWebBrowser", url);
        Intent intent = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void showWebViewWithItsConfigurationSendsSchemeEventsAndClosesOnRequest() throws Exception {
        String url = gateway.pageUrl("community");
        send("gamebase://showWebView", 501, "{\"url\":\"" + url + "\",\"configuration\":{\"title\":\"News\","
                + "\"isNavigationBarVisible\":true,\"isBackButtonVisible\":true,"
                + "\"navigationColor\":{\"r\":1,\"g\":0,\"b\":0,\"a\":1},"
                + "\"navigationTitleColor\":{\"r\":0,\"g\":0,\"b\":1,\"a\":1}}}", EXTRA);
        ActivityController<WebViewActivity> view = openedWebView();
        TextView title = view.get().findViewById(R.id.gamebase_webview_title);
        assertEquals("News", title.getText().toString());
        // Color components run from 0 to 1: r=1, g=0, b=0, a=1 becomes 0xFFFF0000, and the title's
        // b=1 becomes 0xFF0000FF.
        assertEquals(0xFFFF0000, ((ColorDrawable) view.get().findViewById(R.id.gamebase_webview_navigation_bar)
                .getBackground()).getColor());
        assertEquals(0xFF0000FF, title.getCurrentTextColor());
        assertEquals(url, shadowOf(webView(view)).getLastLoadedUrl());

        // A URL that starts with a listed scheme is handled in the app and sent as a scheme event
        // under handle 77.
        assertTrue(navigate(view, "mygame://reward?item=3"));
        JsonObject event = host.reply(77, 10_000);
        assertEquals("gamebase://schemeEvent", event.get("scheme").getAsString());
        assertEquals("mygame://reward?item=3", event.get("jsonData").getAsString());
        // A page address outside schemeList is left to the web view to load, so the client returns
        // false.
        assertFalse(navigate(view, gateway.pageUrl("notice")));

        host.post("gamebase://closeWebView", null);
        // closeWebView finishes the activity at once, and the reply to 501 is read after it has
        // been destroyed.
        assertTrue(view.get().isFinishing());
        view.pause().stop().destroy();
        JsonObject closed = host.reply(501, 10_000);
        assertFalse(failed(closed));
        // The close reply carries the schemeEvent number as its extraData.
        assertEquals("77", closed.get("extraData").getAsString());
    }

    @Test
    public void aWebViewWithAnEmptyUrlIsAnInvalidUrl() {
        send("gamebase://showWebView", 502, "{\"url\":\"\"}", EXTRA);
        // An empty url is answered with code 7001, and no activity is started.
        assertEquals(7001, error(host.reply(502, 10_000)).get("code").getAsInt());
        assertEquals(null, shadowOf(host.activity()).getNextStartedActivity());
    }

    @Test
    public void aSecondViewGetsItsSurfacesCodeOrClosesThePlainViewWith7004() throws Exception {
        send("gamebase://showWebView", 310, "{\"url\":\"" + gateway.pageUrl("community") + "\"}", EXTRA);
        ActivityController<WebViewActivity> first = openedWebView();
        int contact = host.post("gamebase://openContact", null);
        // While a web view is open, openContact is answered with code 6913 instead of opening a
        // page.
        assertEquals(6913, error(host.reply(contact, 10_000)).get("code").getAsInt());

        send("gamebase://showWebView", 311, "{\"url\":\"" + gateway.pageUrl("notice") + "\"}", EXTRA);
        // A second showWebView finishes the first view and answers its handle 310 with code 7004,
        // then opens the new page.
        assertEquals(7004, error(host.reply(310, 10_000)).get("code").getAsInt());
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        ActivityController<WebViewActivity> second = openedWebView();
        host.post("gamebase://closeWebView", null);
        second.pause().stop().destroy();
        assertFalse(failed(host.reply(311, 10_000)));
    }
}
