/*
 * Tests the push notification path under Robolectric, from an FCM message to the listeners.
 * receive() hands the messaging service a data message carrying a title, a body, a message ID and
 * a rich JSON of buttons and a large icon, then returns the one notification that was posted. The
 * tests read that notification's extras and actions. They also replay its content intent through
 * the content activity, or replay each action's saved intent through the action receiver with
 * tap(). The listeners set in setUp collect received messages, clicks and actions into this
 * instance's lists, which the assertions read. start must run before anything else, and stop ends
 * each test.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.action.NotificationActionReceiver;
import com.cynovio.android.push.notification.content.NotificationContentActivity;
import com.cynovio.android.push.notification.util.NotificationImageLoader;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.activity.GamebaseMainGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends PushTestSupport {
    /**
     * Five buttons; the SHARE type is expected to be dropped, so the posted actions are REPLY,
     * OPEN_URL, OPEN_APP and DISMISS at indexes 0 to 3. The large icon points into the app's
     * assets, so loading it needs no network.
     */
    private static final String RICH = "{\"largeIcon\":\"file:///android_asset/cynovio/push_large_icon.png\",\"buttons\":["
            + "{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Say\"},"
            + "{\"buttonType\":\"OPEN_URL\",\"name\":\"Site\",\"link\":\"https://example.com/news\"},"
            + "{\"buttonType\":\"OPEN_APP\",\"name\":\"Open\"},"
            + "{\"buttonType\":\"SHARE\",\"name\":\"Unknown type\"},"
            + "{\"buttonType\":\"DISMISS\",\"name\":\"Close\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the action listener in the order buttons are tapped; JUnit builds a new test
     * instance per test, so each test starts with empty lists.
     */
    private final List<PushAction> actions = new ArrayList<>();
    private final List<CynoVioPushMessage> clicks = new ArrayList<>();
    private final List<CynoVioPushMessage> received = new ArrayList<>();
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Must come first: it starts the host and the server and initializes push, which the
        // listeners and the notification manager lookup below rely on.
        start("user-1");
        manager = app.getSystemService(NotificationManager.class);
        // The listeners are static setters, so each test re-registers them to point at its own
        // lists rather than at a previous test's lists.
        CynoVioNotification.setOnActionListener(actions::add);
        CynoVioNotification.setOnClickListener(clicks::add);
        CynoVioPush.setOnReceiveMessageListener((message, foreground) -> received.add(message));
    }

    @After
    public void tearDown() {
        stop();
    }

    /** FCM delivers a message to the messaging service; returns the notification it posted. */
    private Notification receive() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("body", "News for you");
        data.put("messageId", "m-1");
        data.put("richMessage", RICH);
        // The message carries only data fields, so the SDK builds the notification itself from
        // title, body and richMessage.
        Robolectric.setupService(CynoVioPushMessageReceiver.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(data).build());
        // Exactly one notification must be posted, so receive() fails both when nothing was shown
        // and when an extra notification is present.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private void tap(Notification notification, int button, Bundle reply) throws Exception {
        NotificationCompat.Action action = NotificationCompat.getAction(notification, button);
        // Unwraps the action's PendingIntent to the intent it saved and copies it, so adding reply
        // results does not change the intent kept in the notification.
        Intent intent = new Intent(shadowOf(action.getActionIntent()).getSavedIntent());
        if (reply != null) {
            // Puts the reply text under the action's RemoteInput result keys, as the system does
            // when the user replies inline.
            RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, reply);
        }
        // The receiver is called directly with the intent instead of going through a broadcast;
        // idling the host afterwards lets the work it queued run before the assertions.
        new NotificationActionReceiver().onReceive(app, intent);
        host.idle();
    }

    @Test
    public void aReceivedMessageIsShownWithItsButtonsAndImage() {
        Notification notification = receive();

        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News for you", received.get(0).getBody());
        // The button of an unknown type is left out.
        assertEquals(4, NotificationCompat.getActionCount(notification));
        // Checking the first and the last index shows that the remaining buttons keep their order.
        assertEquals("Reply", NotificationCompat.getAction(notification, 0).getTitle());
        assertEquals("Close", NotificationCompat.getAction(notification, 3).getTitle());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void tappingTheNotificationReachesTheClickListenerAndOpensTheApp() throws Exception {
        Notification notification = receive();

        // The content intent's saved intent is the one the content activity gets when the
        // notification is tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationContentActivity.class, tap).create();
        host.idle();

        // The click listener receives the message, identified by the messageId from the data map.
        assertEquals("m-1", clicks.get(0).getMessageId());
        assertEquals(GamebaseMainGameActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The OPENED event is sent to the server asynchronously, so the test polls for it with
        // waitForEvent.
        assertEquals("OPENED", waitForEvent().optString("eventType"));
    }

    @Test
    public void eachButtonReachesTheActionListener() throws Exception {
        Notification notification = receive();
        Bundle reply = new Bundle();
        // The reply is keyed by the first action's RemoteInput result key, so the receiver can
        // read "see you" as the user's text.
        reply.putString(NotificationCompat.getAction(notification, 0).getRemoteInputs()[0].getResultKey(), "see you");

        tap(notification, 0, reply);
        // After the reply the notification is gone; the later taps still work because they use the
        // Notification object captured before.
        assertEquals(0, shadowOf(manager).size());
        tap(notification, 1, null);
        // OPEN_URL starts an activity whose data is the button's link.
        assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
        tap(notification, 2, null);
        assertEquals(GamebaseMainGameActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(notification, 3, null);

        // One action per tap, in tap order; the dropped SHARE button never gets an index.
        assertEquals(4, actions.size());
        assertEquals(PushAction.ActionType.REPLY, actions.get(0).getActionType());
        assertEquals("see you", actions.get(0).getUserText());
        assertEquals(PushAction.ActionType.OPEN_URL, actions.get(1).getActionType());
        assertEquals(PushAction.ActionType.OPEN_APP, actions.get(2).getActionType());
        assertEquals(PushAction.ActionType.DISMISS, actions.get(3).getActionType());
        // The DISMISS action still carries the message it came from, m-1.
        assertEquals("m-1", actions.get(3).getMessage().getMessageId());
    }

    @Test
    public void anActionWithoutItsExtrasIsDropped() {
        // Only the action type extra is set, with no message, so the receiver drops the intent and
        // never calls the listener.
        Intent intent = new Intent(app, NotificationActionReceiver.class)
                .putExtra("com.cynovio.push.notification.action.ACTION_TYPE", "DISMISS");
        new NotificationActionReceiver().onReceive(app, intent);
        assertEquals(0, actions.size());
    }

    @Test
    public void loadsANotificationImageFromAssets() throws Exception {
        // get() blocks until the image is loaded; the asset is 64 by 48 pixels.
        Bitmap bitmap = new NotificationImageLoader("file:///android_asset/cynovio/push_large_icon.png").loadBitmap(app).get();
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // A missing asset gives a null bitmap rather than an exception.
        assertNull(new NotificationImageLoader("file:///android_asset/cynovio/none.png").loadBitmap(app).get());
    }

    /**
     * Polls the server's recorded events every 10 ms for up to 10 seconds and returns the first
     * one; unlike await, it does not idle the host while waiting.
     */
    private org.json.JSONObject waitForEvent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (server.events().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return server.events().get(0);
    }
}
