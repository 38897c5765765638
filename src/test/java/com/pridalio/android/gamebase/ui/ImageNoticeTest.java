package com.pridalio.android.gamebase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageNoticeTest {
    private EngineHost host;
    private GatewayServer gateway;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
        host.requestAsync("gamebase://initialize", GamebaseStateTest.CONFIGURATION);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Sends the request with a 3000 timeout and schemeEvent 900, so a click comes back as a reply
     * under handle 900 and the close as a reply under the returned handle.
     */
    private int show(int handle) {
        GamebaseEngine.requestAsync(EngineHost.message("gamebase://showImageNotices", handle,
                "{\"timeout\":3000}", "{\"schemeEvent\":900}"));
        return handle;
    }

    /**
     * Pumps the main looper and checks the latest dialog up to 500 times, sleeping 10 ms each
     * time, which is about five seconds plus idling. It returns null if no dialog is showing by
     * then, and the callers' assertions fail on that.
     */
    private Dialog shownDialog() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            host.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void showsImageNoticesSendsTheirClickEventsAndClosesThem() throws Exception {
        gateway.setImageNotices("POPUP", new JSONArray().put(new JSONObject()
                .put("imageNoticeId", 1).put("clickScheme", "game://event/1")));
        int popup = show(1001);
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The image is the first child of the first child of the content view, so a change to that
        // layout breaks this lookup.
        View image = ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        assertTrue(image instanceof ImageView);
        image.performClick();

        JsonObject event = host.reply(900, 5000);
        assertEquals("gamebase://schemeEventImageNotices", event.get("scheme").getAsString());
        assertEquals("game://event/1", event.get("jsonData").getAsString());
        // One click answers both handles: first the scheme event under 900, then the popup's own
        // handle, and by then the dialog has closed.
        assertNotNull(host.reply(popup, 5000));
        assertFalse(dialog.isShowing());

        gateway.setImageNotices("ROLLING", new JSONArray().put(new JSONObject().put("imageNoticeId", 2))
                .put(new JSONObject().put("imageNoticeId", 3)));
        int rolling = show(1002);
        dialog = shownDialog();
        // Closing from the engine side, rather than by a click, must still answer the rolling
        // request without an error.
        host.post("gamebase://closeImageNotices", "{}");
        JsonObject closed = host.reply(rolling, 5000);
        assertTrue(closed.get("gamebaseError") == null || closed.get("gamebaseError").isJsonNull());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNoticeShownWithoutASchemeEventIsClickedAndAnswersItsClose() throws Exception {
        gateway.setImageNotices("POPUP", new JSONArray().put(new JSONObject()
                .put("imageNoticeId", 5).put("clickScheme", "game://event/5")));
        // Null extraData leaves no schemeEvent handle, yet the click still has to close the notice
        // and answer handle 1005.
        GamebaseEngine.requestAsync(EngineHost.message("gamebase://showImageNotices", 1005, "{\"timeout\":3000}", null));
        ViewGroup layout = (ViewGroup) shownDialog().findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        assertNotNull(host.reply(1005, 5000));
    }

    @Test
    public void aNoticeHiddenForTheDayIsNotShownAgain() throws Exception {
        gateway.setImageNotices("POPUP", new JSONArray().put(new JSONObject().put("imageNoticeId", 4)));
        int first = show(1003);
        Dialog dialog = shownDialog();
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(2).performClick();
        assertNotNull(host.reply(first, 5000));

        assertNotNull(host.reply(show(1004), 5000));
        // The second request is answered without a new dialog, because the latest dialog is still
        // the one from the first show.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
