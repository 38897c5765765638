/*
 * Opens the community page for a guest user and checks two things: the loaded page address carries
 * that user's ID, and dismissing the page calls back without an error.
 */
package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.pridalio.android.gamebase.CommunityStaticWrapper;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

public class CommunityTest extends WebTestBase {
    @Test
    public void openCommunityShowsItsPageForTheLoggedInUser() throws Exception {
        host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        // Starts non-null so that the final assertNull proves the close callback ran and passed
        // null.
        AtomicReference<GamebaseException> closed = new AtomicReference<>(new GamebaseException("none", -1, "not closed"));
        CommunityStaticWrapper.openCommunity(host.activity(),
                CommunityConfiguration.newBuilder().setForcedURL(gateway.pageUrl("community")).build(), closed::set);
        ActivityController<WebViewActivity> view = openedWebView();
        Uri url = Uri.parse(shadowOf(webView(view)).getLastLoadedUrl());
        assertEquals("/community", url.getPath());
        assertNotNull(Gamebase.getUserID());
        assertEquals(Gamebase.getUserID(), url.getQueryParameter("userId"));
        navigate(view, "gamebase://dismiss");
        view.pause().stop().destroy();
        assertNull(closed.get());
    }
}
