/*
 * Checks the terms flow: showing the terms view, agreeing through its page, storing agreement with
 * updateTerms and reading it back with queryTerms. Each test reads which content items are agreed
 * from queryTerms, so it sees what an earlier step wrote. isShowingTermsView tells whether the
 * view is open.
 */
package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TermsTest extends WebTestBase {
    /**
     * Agreement for terms 1, version 1.0, with content 1 agreed and content 2 not agreed.
     */
    private static final String AGREE_FIRST = "{\"termsSeq\":1,\"termsVersion\":\"1.0\",\"contents\":"
            + "[{\"termsContentSeq\":1,\"agreed\":true},{\"termsContentSeq\":2,\"agreed\":false}]}";

    /**
     * Reads the synchronous isShowingTermsView answer as a boolean.
     */
    private boolean showing() {
        return JsonParser.parseString(host.requestSync("gamebase://isShowingTermsView", null))
                .getAsJsonObject().get("isShowingTermsView").getAsBoolean();
    }

    private JsonArray queriedContents() {
        JsonObject reply = host.requestAsync("gamebase://queryTerms", null);
        // jsonData holds the terms as a JSON string, so it is parsed a second time; every query
        // also checks that the version is 1.0.
        JsonObject terms = JsonParser.parseString(reply.get("jsonData").getAsString()).getAsJsonObject();
        assertEquals("1.0", terms.get("termsVersion").getAsString());
        return terms.getAsJsonArray("contents");
    }

    @Test
    public void theTermsViewAgreesThroughItsPageAndThenCloses() throws Exception {
        assertFalse(showing());
        int handle = host.post("gamebase://showTermsView", null);
        ActivityController<WebViewActivity> view = openedWebView();
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().startsWith(gateway.pageUrl("terms")));
        assertTrue(showing());
        // A second request while it is open is refused; the open view still shows.
        assertEquals(6925, error(host.requestAsync("gamebase://showTermsView", null)).get("code").getAsInt());
        assertTrue(showing());

        // The page reporting agreed=1,2 is handled in the app, which then finishes the view; the
        // loop waits up to ten seconds for that.
        assertTrue(navigate(view, "gamebase://termsAgreed?agreed=1,2"));
        for (long end = System.currentTimeMillis() + 10_000; !view.get().isFinishing() && System.currentTimeMillis() < end; ) {
            host.idle();
            Thread.sleep(10);
        }
        view.pause().stop().destroy();
        JsonObject reply = host.reply(handle, 10_000);
        // The show request's reply, read after the view closes, says the terms view was opened.
        assertEquals("{\"isTermsUIOpened\":true}", reply.get("jsonData").getAsString());
        assertFalse(showing());
        assertTrue(queriedContents().get(1).getAsJsonObject().get("agreed").getAsBoolean());
    }

    @Test
    public void updateTermsIsWhatQueryTermsAnswers() {
        // Before any update the first content item is not agreed, so the change below comes from
        // the update.
        assertFalse(queriedContents().get(0).getAsJsonObject().get("agreed").getAsBoolean());
        assertFalse(failed(host.requestAsync("gamebase://updateTerms", AGREE_FIRST)));
        JsonArray contents = queriedContents();
        assertTrue(contents.get(0).getAsJsonObject().get("agreed").getAsBoolean());
        assertFalse(contents.get(1).getAsJsonObject().get("agreed").getAsBoolean());
    }

    @Test
    public void anAgreedVersionIsNotShownAgainUnlessForced() throws Exception {
        host.requestAsync("gamebase://updateTerms", AGREE_FIRST);
        JsonObject reply = host.requestAsync("gamebase://showTermsView", null);
        // Terms already agreed for version 1.0 are not shown: the reply says not opened and no
        // activity starts.
        assertEquals("{\"isTermsUIOpened\":false}", reply.get("jsonData").getAsString());
        assertEquals(null, shadowOf(host.activity()).getNextStartedActivity());

        // forceShow opens the view even for terms that are already agreed.
        host.post("gamebase://showTermsViewWithConfiguration", "{\"forceShow\":true}");
        ActivityController<WebViewActivity> view = openedWebView();
        assertTrue(showing());
        view.pause().stop().destroy();
    }

    @Test
    public void anUpdateWithoutContentsIsAnInvalidParameter() {
        // An empty contents list is refused with error code 3.
        JsonObject reply = host.requestAsync("gamebase://updateTerms", "{\"termsSeq\":1,\"termsVersion\":\"1.0\",\"contents\":[]}");
        assertEquals(3, error(reply).get("code").getAsInt());
    }
}
