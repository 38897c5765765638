/*
 * Checks game notices through the wrapper API. The info request is polled until its callback
 * delivers data, and the open request shows the notice page until its close button is pressed.
 */
package com.pridalio.android.gamebase.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridalio.android.gamebase.GameNoticeWrapper;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.gamenotice.data.GameNoticeInfo;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

public class GameNoticeTest extends WebTestBase {
    @Test
    public void requestGameNoticeInfoAnswersTheNotices() throws Exception {
        AtomicReference<GameNoticeInfo> info = new AtomicReference<>();
        GameNoticeWrapper.requestGameNoticeInfo(null, (data, error) -> info.set(data));
        // Polls for up to ten seconds, idling the looper each round; if no data arrives, the next
        // line fails on a null.
        for (long end = System.currentTimeMillis() + 10_000; info.get() == null && System.currentTimeMillis() < end; ) {
            host.idle();
            Thread.sleep(10);
        }
        // app-1 is the appID passed to initialize in the base class setup.
        assertEquals("Notice for app-1", info.get().getNoticeList().get(0).getTitle());
        assertTrue(info.get().getUrl().startsWith(gateway.pageUrl("notice")));
    }

    @Test
    public void openGameNoticeShowsItsPageUntilClosed() throws Exception {
        AtomicReference<GamebaseException> closed = new AtomicReference<>(new GamebaseException("none", -1, "not closed"));
        // A null configuration is accepted here, and the callback stores whatever error the close
        // reports.
        GameNoticeWrapper.openGameNotice(host.activity(), null, closed::set);
        ActivityController<WebViewActivity> view = openedWebView();
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().startsWith(gateway.pageUrl("notice")));
        view.get().findViewById(com.pridalio.android.gamebase.R.id.gamebase_webview_close).performClick();
        view.pause().stop().destroy();
        // null here shows that the close button ended the page without an error.
        assertNull(closed.get());
    }
}
