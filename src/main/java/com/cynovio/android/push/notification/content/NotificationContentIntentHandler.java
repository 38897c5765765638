/*
 * Handles the intent delivered when a notification is clicked by reading a push message and a
 * pending content intent from its extras and acting on each one independently. If a message is
 * present, an "OPENED" analytics event is sent when the message allows analytics and the event is
 * valid, and then the click listener is notified. After that, the stored pending intent is fired
 * if there is one. The context is used only for the analytics calls.
 */
package com.cynovio.android.push.notification.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Handles the content intents of clicked notifications.
 */
class NotificationContentIntentHandler {

    private final static String TAG = "NotificationContentIntentHandler";

    private final Context context;
    private final PushListenerManager listenerManager;

    /**
     * Constructor.
     *
     * @param context The application context.
     */
    NotificationContentIntentHandler(final Context context) {
        // Uses the shared listener manager; the two-argument constructor lets a caller supply
        // another one.
        this(context, PushListenerManager.getInstance());
    }

    NotificationContentIntentHandler(final Context context,
                                     final PushListenerManager listenerManager) {
        this.context = context;
        this.listenerManager = listenerManager;
    }

    /**
     * Handles click action.
     *
     * @param intent An {@link Intent} parameter.
     */
    void handle(Intent intent) {
        // A null intent or an intent without extras ends handling at once, so no analytics,
        // listener call or content intent happens.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Sends the opened event and notifies the listener if the click message is available.
        CynoVioPushMessage message = getMessage(extras);
        // Analytics goes out before the listener is notified. A missing message skips both steps
        // but still lets the content intent be sent below.
        if (message != null) {
            sendOpenedAnalytics(message);
            notifyClickListener(message);
        }

        // Sends the pending content intent.
        PendingIntent contentIntent = getContentIntent(extras);
        if (contentIntent != null) {
            // A cancelled pending intent is only logged, so this method does not throw for it.
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }

    private void notifyClickListener(CynoVioPushMessage message) {
        listenerManager.onClickNotification(message);
    }

    private void sendOpenedAnalytics(CynoVioPushMessage message) {
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        AnalyticsEvent event = createOpenedEvent(message);
        // Events that fail validation are dropped without logging.
        if (event.isValid()) {
            // Sends the opened event.
            sendEvent(event);
        }
    }

    private static PendingIntent getContentIntent(Bundle bundle) {
        // Any value under this key that is not a PendingIntent is treated the same as a missing
        // key and yields null.
        Parcelable contentIntent = bundle.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (contentIntent instanceof PendingIntent) {
            return (PendingIntent) contentIntent;
        }
        return null;
    }

    private static CynoVioPushMessage getMessage(Bundle bundle) {
        Parcelable message = bundle.getParcelable("com.cynovio.push.notification.MESSAGE");
        // A value of another Parcelable type yields null, which skips analytics and the listener
        // call in handle.
        if (message instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) message;
        }
        return null;
    }

    private AnalyticsEvent createOpenedEvent(CynoVioPushMessage message) {
        return CynoVioPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
    }

    private void sendEvent(AnalyticsEvent event) {
        CynoVioPushAnalytics.sendEvent(context, event);
    }
}
