/*
 * Drives the util plugin's engine schemes inside Robolectric and checks both what the user sees
 * (toast text, alert dialog) and what the engine gets back. Each test starts a fresh EngineHost in
 * start and closes it in stop, so no host carries over between tests. post sends a request and
 * returns a handle, reply waits up to the given milliseconds for that handle's answer,
 * requestAsync sends and returns the answer, and sent lists what the plugin has sent back.
 */
package com.pridalio.android.gamebase.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.host.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamebaseUtilPluginTest {
    private EngineHost host;

    @Before
    public void start() {
        host = EngineHost.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * gamebaseError holds a JSON document as a string, so it is parsed a second time to reach
     * code; a reply without gamebaseError fails with an exception instead of giving a code.
     */
    private static int errorCode(JsonObject reply) {
        return JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject().get("code").getAsInt();
    }

    @Test
    public void showToastWithTypeShowsTheMessage() {
        host.post("gamebase://showToastWithType", "{\"message\":\"Saved\",\"duration\":1}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // showToastWithType is fire and forget: nothing may come back to the engine.
        assertTrue(host.sent().isEmpty());
    }

    @Test
    public void showAlertShowsTheDialogAndNeverReplies() {
        host.post("gamebase://showAlert", "{\"title\":\"Notice\",\"message\":\"Server check\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Server check", shadowOf(dialog).getMessage().toString());
        // Pressing the button and idling the host gives any reply the chance to be sent before the
        // check that none was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(host.sent().isEmpty());
    }

    @Test
    public void showAlertEventRepliesWhenTheButtonIsPressed() {
        int handle = host.post("gamebase://showAlertEvent", "{\"title\":\"Notice\",\"message\":\"Go on?\"}");
        // A timeout of 0 looks for a reply without waiting; none may exist while the dialog is
        // still open.
        assertNull(host.reply(handle, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject reply = host.reply(handle, 1000);
        assertNotNull(reply);
        assertEquals("gamebase://showAlertEvent", reply.get("scheme").getAsString());
        // Success shows either as no gamebaseError member at all or as an explicit JSON null.
        assertTrue(reply.get("gamebaseError") == null || reply.get("gamebaseError").isJsonNull());
    }

    @Test
    public void malformedJsonDataAnswersCode4() {
        JsonObject reply = host.requestAsync("gamebase://showAlertEvent", "not json");
        assertEquals(4, errorCode(reply));
        // The malformed data is refused before any dialog is built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownSchemeAnswersNotSupported() {
        assertEquals(10, errorCode(host.requestAsync("gamebase://noSuchApi", "{}")));
    }

    @Test
    public void getAgeSignalReturnsPlaysErrorWithoutPlay() {
        JsonObject reply = host.requestAsync("gamebase://getAgeSignal", "{}");
        assertNotNull(reply);
        JsonObject error = JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject();
        // The reply still arrives, with code 9999, an error member whose text serves as the
        // assertion message, and an empty jsonData.
        assertEquals(9999, error.get("code").getAsInt());
        assertTrue(error.get("error").toString(), error.has("error"));
        assertEquals("", reply.get("jsonData").getAsString());
    }

    /**
     * Wraps Robolectric's shadowOf so the test can read the dialog's message text.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
