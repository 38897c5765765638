/*
 * Runs each push scheme through the engine host the way the game would, on top of
 * PushTestSupport's setup, which hands fcm-token-1 to the messaging service before every test.
 * Most tests call initialize, which logs in as guest under a fresh app id, and then register with
 * AGREEMENT, whose flags (pushEnabled true, adAgreement true, adAgreementNight false) queryPush
 * and queryTokenInfo hand back. Options passed through registerPushWithOption become the
 * notification library's default options and are read back by getNotificationOptions. The last
 * test follows a data message from receipt to notification to tap and checks the two events it
 * raises, in order.
 */
package com.pridalio.android.gamebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.content.NotificationContentActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each push job as the engine calls it, after gamebase://initialize. */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest extends PushTestSupport {
    /**
     * Registers with the shared agreement and fails the test, showing the reply, unless the reply
     * carries no error.
     */
    private JsonObject register() {
        JsonObject reply = host.requestAsync("gamebase://registerPush", AGREEMENT);
        assertTrue(reply.toString(), ok(reply));
        return reply;
    }

    @Test
    public void registerPush() {
        initialize();
        register();
        // The token the service received during setup is what the push library keeps as its
        // latest.
        assertEquals("fcm-token-1", CynoVioPush.getInstance().getLatestToken());
    }

    @Test
    public void registerPushWithOptions() {
        initialize();
        assertTrue(ok(registerWithOptions("{\"foregroundEnabled\":false}")));
        // foregroundEnabled false, sent as extraData, becomes part of the default notification
        // options.
        assertFalse(CynoVioNotification.getDefaultOptions(app).isForegroundEnabled());
    }

    @Test
    public void queryPush() {
        initialize();
        register();
        JsonObject agreement = data(host.requestAsync("gamebase://queryPush", null));
        assertTrue(agreement.get("pushEnabled").getAsBoolean());
        assertTrue(agreement.get("adAgreement").getAsBoolean());
        // The agreement read back is the one sent in AGREEMENT.
        assertFalse(agreement.get("adAgreementNight").getAsBoolean());
    }

    @Test
    public void queryTokenInfo() {
        initialize();
        register();
        JsonObject info = data(host.requestAsync("gamebase://queryTokenInfo", null));
        assertEquals("fcm-token-1", info.get("token").getAsString());
        // The token info ties the token to the logged-in guest and reports push type FCM.
        assertEquals(Gamebase.getUserID(), info.get("userId").getAsString());
        assertEquals("FCM", info.get("pushType").getAsString());
        assertTrue(info.getAsJsonObject("agreement").get("adAgreement").getAsBoolean());
    }

    @Test
    public void getNotificationOptions() {
        initialize();
        registerWithOptions("{\"foregroundEnabled\":false}");
        String options = host.requestSync("gamebase://getNotificationOptions", null);
        // The sync reply is the options JSON itself, not a reply object.
        assertFalse(JsonParser.parseString(options).getAsJsonObject().get("foregroundEnabled").getAsBoolean());
    }

    @Test
    public void queryNotificationAllowed() {
        initialize();
        assertEquals("true", host.requestAsync("gamebase://queryNotificationAllowed", null).get("jsonData").getAsString());
        // Once notifications are turned off on the NotificationManager shadow, the same query
        // answers "false"; jsonData holds the boolean as a string.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("false", host.requestAsync("gamebase://queryNotificationAllowed", null).get("jsonData").getAsString());
    }

    @Test
    public void anIncomingMessageIsShownAndItsClickReachesTheEventHandler() throws Exception {
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        // Registered before initialize, so it sees every event this test raises.
        GamebaseEventHandlerManager.addEventHandler(events::add);
        initialize();
        register();

        // Feeds a data-only message straight to the app's messaging service, which builds the
        // notification read below.
        messagingService().onMessageReceived(new RemoteMessage.Builder("sender@fcm.example")
                .addData("title", "Hello").addData("body", "News for you").addData("messageId", "m-1").build());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        // Starting the notification's content intent as the content activity reproduces a tap, and
        // idling lets the click event arrive.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationContentActivity.class, tap).create();
        host.idle();

        // The received event comes first and the click event second; the click data carries the
        // messageId as id, together with the body.
        assertEquals("pushReceivedMessage", events.get(0).getCategory());
        assertEquals("pushClickMessage", events.get(1).getCategory());
        JsonObject clicked = JsonParser.parseString(events.get(1).getData()).getAsJsonObject();
        assertEquals("m-1", clicked.get("id").getAsString());
        assertEquals("News for you", clicked.get("body").getAsString());
    }
}
