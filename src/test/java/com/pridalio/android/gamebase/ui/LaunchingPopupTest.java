/*
 * Checks the popup shown for each launching status during initialize. The gateway is set to return
 * a status code and initialize is posted. The helper then waits for the alert with the expected
 * title, presses one button and, for some codes, waits for the initialize reply. For codes whose
 * button leaves the game, the test reads the activity that button started from the game activity's
 * started intents.
 */
package com.pridalio.android.gamebase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchingPopupTest {
    private EngineHost host;
    private GatewayServer gateway;

    @Before
    public void start() throws Exception {
        host = EngineHost.start();
        gateway = host.startGateway();
    }

    @After
    public void stop() {
        host.close();
    }

    /** Initializes with the status; the popup's title; pressing button answers the initialize. */
    private AlertDialog popup(int code, String title, int button, boolean replies) throws Exception {
        gateway.setLaunchingStatus(code, "status " + code);
        int handle = host.post("gamebase://initialize", GamebaseStateTest.CONFIGURATION);
        AlertDialog dialog = null;
        // Matching the title as well as the showing state stops the loop from taking a dialog left
        // over from an earlier call. The loop gives up after 500 rounds of idling and 10 ms
        // sleeps.
        for (int i = 0; i < 500 && dialog == null; i++) {
            host.idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && title.equals(shadowOf(latest).getTitle().toString())) {
                dialog = latest;
            }
            Thread.sleep(10);
        }
        assertNotNull(title, dialog);
        // A null reply with no wait proves that initialize stays unanswered while the popup is up.
        assertNull(host.reply(handle, 0));
        dialog.getButton(button).performClick();
        // Idling runs the button's click work on the main looper before the reply is checked.
        host.idle();
        if (replies) {
            assertNotNull(title, host.reply(handle, 5000));
        }
        return dialog;
    }

    @Test
    public void eachNonPlayableStatusShowsItsPopup() throws Exception {
        Activity game = host.activity();
        gateway.putLaunchingInfo("marketUrl", "market://details?id=game");
        gateway.putLaunchingInfo("maintenance", new JSONObject().put("pageTypeCode", "DEFAULT").put("message", "Back soon"));
        popup(201, "Update available", DialogInterface.BUTTON_NEGATIVE, true);
        popup(301, "Access blocked", DialogInterface.BUTTON_POSITIVE, true);
        popup(500, "Error", DialogInterface.BUTTON_POSITIVE, true);

        // The button for status 300 answers nothing and instead starts an activity whose data is
        // the marketUrl set above.
        popup(300, "Update required", DialogInterface.BUTTON_POSITIVE, false);
        Intent market = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=game", market.getDataString());

        popup(303, "Under maintenance", DialogInterface.BUTTON_POSITIVE, false);
        Intent page = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html",
                page.getStringExtra(WebViewActivity.EXTRA_URL));
        // Hands RESULT_OK back to the game activity for the maintenance page intent.
        shadowOf(game).receiveResult(page, Activity.RESULT_OK, null);

        gateway.putLaunchingInfo("notice", new JSONObject().put("title", "News").put("message", "Event today"));
        popup(200, "News", DialogInterface.BUTTON_POSITIVE, true);
        // Clears the notice again before status 302, whose popup is expected to carry its own
        // title.
        gateway.putLaunchingInfo("notice", null);
        popup(302, "Service closed", DialogInterface.BUTTON_POSITIVE, true);
    }
}
