/*
 * Checks the contact page. The URL requests answer an address built from the gateway's contact
 * page plus configuration values. The open request shows that page until it is dismissed, and a
 * configuration that fails to parse gets exactly one error reply.
 */
package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ContactTest extends WebTestBase {
    @Test
    public void requestContactUrlAnswersTheContactPage() {
        JsonObject reply = host.requestAsync("gamebase://requestContactURL", null);
        Uri url = Uri.parse(reply.get("jsonData").getAsString());
        assertTrue(url.toString().startsWith(gateway.pageUrl("contact")));
        // A uuid query parameter is present even when no configuration is given.
        assertFalse(url.getQueryParameter("uuid").isEmpty());
    }

    @Test
    public void requestContactUrlWithConfigurationCarriesIt() {
        JsonObject reply = host.requestAsync("gamebase://requestContactURLWithConfiguration",
                "{\"userName\":\"kim\",\"additionalURL\":\"/faq\",\"additionalParameters\":{\"lang\":\"ko\"}}");
        Uri url = Uri.parse(reply.get("jsonData").getAsString());
        // additionalURL /faq is appended to the contact page path, while userName and each
        // additionalParameters entry become query parameters.
        assertTrue(url.toString().startsWith(gateway.pageUrl("contact/faq")));
        assertEquals("kim", url.getQueryParameter("userName"));
        assertEquals("ko", url.getQueryParameter("lang"));
    }

    @Test
    public void openContactShowsTheLoggedInUsersPageUntilItIsDismissed() throws Exception {
        // Logging in first gives the page a user ID to put in its userId parameter.
        host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        int handle = host.post("gamebase://openContactWithConfiguration", "{\"userName\":\"kim\"}");
        ActivityController<WebViewActivity> view = openedWebView();
        Uri url = Uri.parse(shadowOf(webView(view)).getLastLoadedUrl());
        assertEquals("/contact", url.getPath());
        assertEquals("kim", url.getQueryParameter("userName"));
        assertEquals(Gamebase.getUserID(), url.getQueryParameter("userId"));

        assertTrue(navigate(view, "gamebase://dismiss"));
        view.pause().stop().destroy();
        // The open request's reply is read after the view is dismissed and destroyed, and it must
        // carry no error.
        assertFalse(failed(host.reply(handle, 10_000)));
    }

    @Test
    public void aConfigurationThatDoesNotParseGetsOneReply() throws Exception {
        int handle = host.post("gamebase://requestContactURLWithConfiguration", "not json");
        assertEquals(4, error(host.reply(handle, 10_000)).get("code").getAsInt());
        // Keeps the looper running for about a second, so that a second reply, if one were sent,
        // would already be among the host's sent lines before counting.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            host.idle();
        }
        // The trailing comma stops a handle that merely starts with the same digits from being
        // counted too.
        assertEquals(1, host.sent().stream().filter(line -> line.contains("\"handle\":" + handle + ",")).count());
    }
}
