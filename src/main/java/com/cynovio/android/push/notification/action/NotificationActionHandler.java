/*
 * Carries out the step behind a tapped notification action. handleIntent reads the action type,
 * notification id, channel id and message from the intent extras, and stops on any missing or
 * invalid piece before any side effect. It then branches by type. Every branch cancels the
 * notification, and all but dismiss first record an "OPENED" analytics event when the message
 * enables analytics. Each branch then builds a PushAction and passes it to PushListenerManager. On
 * devices at Android S or later, open URL and open app fire a stored content PendingIntent; on
 * earlier versions they close system dialogs and start the URL or launcher activity from this
 * context.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

class NotificationActionHandler {

    private static final String logTag = "NotificationActionIntentHandler";

    private final Context context;

    private final NotificationManagerCompat notificationManager;
    private final PushListenerManager pushListenerManager;

    /**
     * Uses the shared PushListenerManager instance; the other constructor lets callers supply both
     * managers themselves.
     */
    NotificationActionHandler(Context context) {
        this(context, NotificationManagerCompat.from(context), PushListenerManager.getInstance());
    }

    NotificationActionHandler(Context context, NotificationManagerCompat notificationManager, PushListenerManager pushListenerManager) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.pushListenerManager = pushListenerManager;
    }

    @Nullable
    private static PendingIntent getContentIntent(Bundle extras) {
        // A value under this key that is not a PendingIntent is treated like a missing one and
        // yields null.
        Parcelable contentIntent = extras.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (contentIntent instanceof PendingIntent) {
            return (PendingIntent) contentIntent;
        }
        return null;
    }

    @Nullable
    private static CynoVioPushMessage getMessage(Bundle extras) {
        Parcelable parcelable = extras.getParcelable("com.cynovio.push.notification.MESSAGE");
        if (parcelable instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) parcelable;
        }
        return null;
    }

    @Nullable
    private static String getChannelId(Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID");
    }

    private static int getNotificationId(Bundle extras) {
        // A missing id falls back to -1, which handleIntent rejects; an id of 0 is accepted.
        return extras.getInt("com.cynovio.push.notification.action.NOTIFICATION_ID", -1);
    }

    @Nullable
    private static String getReplyInputKey(Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY");
    }

    @Nullable
    private static String getOpenUrlLink(Bundle extras) {
        return extras.getString("com.cynovio.push.notification.action.OPEN_URL_LINK");
    }

    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // The checks below run in order, and each returns before anything is cancelled, tracked or
        // dispatched. A malformed intent therefore leaves the notification shown and notifies no
        // listener.
        PushAction.ActionType actionType = getActionType(extras);
        if (actionType == null) {
            return;
        }

        int notificationId = getNotificationId(extras);
        if (notificationId < 0) {
            PushLog.e(logTag, "Notification ID must be 0 or greater than 0.");
            return;
        }

        String notificationChannelId = getChannelId(extras);
        // A null or empty channel id aborts without logging, unlike a negative notification id.
        if (TextUtil.isEmpty(notificationChannelId)) {
            return;
        }

        CynoVioPushMessage message = getMessage(extras);
        if (message == null) {
            return;
        }

        switch (actionType) {
            case REPLY: {
                String key = getReplyInputKey(extras);
                // A reply intent without an input key is dropped entirely, and the notification
                // stays shown.
                if (!TextUtil.isEmpty(key)) {
                    handleReply(intent, key, notificationId, notificationChannelId, message);
                }
                break;
            }
            case OPEN_URL: {
                // The branch depends on the device's SDK level. If the content intent is missing
                // on S or later, nothing happens, not even cancelling the notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent contentIntent = getContentIntent(extras);
                    if (contentIntent != null) {
                        sendOpenUrlPendingIntent(contentIntent, notificationId, notificationChannelId, message);
                    }
                } else {
                    String url = getOpenUrlLink(extras);
                    if (!TextUtil.isEmpty(url)) {
                        handleOpenUrl(url, notificationId, notificationChannelId, message);
                    }
                }
                break;
            }
            case OPEN_APP: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent contentIntent = getContentIntent(extras);
                    if (contentIntent != null) {
                        sendOpenAppIntent(contentIntent, notificationId, notificationChannelId, message);
                    }
                } else {
                    // No link is needed here; the legacy path starts the app's launcher activity
                    // itself.
                    openAppLegacy(notificationId, notificationChannelId, message);
                }
                break;
            }
            case DISMISS: {
                handleDismiss(notificationId, notificationChannelId, message);
                break;
            }
        }
    }

    @Nullable
    private static PushAction.ActionType getActionType(Bundle extras) {
        // A missing or empty type string returns null before ActionType.from is called; an
        // unresolved string also ends as null, and handleIntent then stops.
        String actionTypeString = extras.getString("com.cynovio.push.notification.action.ACTION_TYPE");
        if (TextUtils.isEmpty(actionTypeString)) {
            return null;
        }
        return PushAction.ActionType.from(actionTypeString);
    }

    private static String getRemoteInputText(Intent intent, String key) {
        // Results are null when the intent carries no RemoteInput data; the reply is then still
        // dispatched, with null user text.
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null) {
            return null;
        }

        CharSequence text = results.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    /**
     * The notification is tracked and cancelled before the text is read, so a reply with no text
     * is still counted as opened and still reaches listeners.
     */
    private void handleReply(Intent intent, String inputKey, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);

        String text = getRemoteInputText(intent, inputKey);
        dispatchReply(notificationId, notificationChannelId, text, message);
    }

    @Deprecated
    private void handleOpenUrl(String url, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        // Listeners receive the OPEN_URL action before the URL is opened.
        openUrlAction(notificationId, notificationChannelId, message);
        openUrl(url);
    }

    private void sendOpenUrlPendingIntent(PendingIntent pendingIntent, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);
        openUrlAction(notificationId, notificationChannelId, message);

        // If sending fails, the failure is only logged. The analytics event, the cancellation and
        // the listener dispatch have already happened and are not undone.
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(logTag, "Failed to send pending intent for notification", e);
        }
    }

    @Deprecated
    private void openAppLegacy(int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        openApp(notificationId, notificationChannelId, message);
        launchApp();
    }

    private void sendOpenAppIntent(PendingIntent pendingIntent, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        trackOpened(message);
        cancelNotification(notificationId);
        openApp(notificationId, notificationChannelId, message);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.e(logTag, "Failed to send pending intent for notification", e);
        }
    }

    /**
     * Dismiss records no analytics event; it only cancels, closes dialogs and notifies listeners.
     */
    private void handleDismiss(int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        cancelNotification(notificationId);
        closeSystemDialogs();
        dismissAction(notificationId, notificationChannelId, message);
    }

    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    @Deprecated
    private void closeSystemDialogs() {
        // This checks the app's targetSdkVersion, not the device version, so the broadcast is sent
        // only when the app targets below S, whatever the device runs.
        int target = context.getApplicationInfo().targetSdkVersion;
        if (target < Build.VERSION_CODES.S) {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(intent);
        }
    }

    @Deprecated
    private void launchApp() {
        PackageManager packageManager = context.getPackageManager();
        // If there is no package manager or launch activity, nothing starts, though listeners have
        // already received OPEN_APP.
        if (packageManager != null) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    private void trackOpened(CynoVioPushMessage message) {
        // An event is sent only when the message enables analytics and the built event reports
        // itself valid.
        if (message.isAnalyticsEnabled()) {
            AnalyticsEvent event = createOpenedEvent(message);
            if (event.isValid()) {
                sendAnalyticsEvent(event);
            }
        }
    }

    @Deprecated
    private void openUrl(String url) {
        NotificationUtils.openURL(context, url);
    }

    private AnalyticsEvent createOpenedEvent(CynoVioPushMessage message) {
        // The event type is the fixed string "OPENED" for every tracked action, whether reply,
        // open URL or open app.
        return CynoVioPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
    }

    private void sendAnalyticsEvent(AnalyticsEvent event) {
        CynoVioPushAnalytics.sendEvent(context, event);
    }

    private void dispatchReply(int notificationId, String notificationChannelId, String text, CynoVioPushMessage message) {
        PushAction.Builder builder = newActionBuilder(PushAction.ActionType.REPLY, notificationId, notificationChannelId, message);
        // The text may be null when no RemoteInput results were present.
        builder.setUserText(text);
        PushAction notificationAction = builder.build();
        dispatchAction(notificationAction);
    }

    private void openUrlAction(int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_URL, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    private void dismissAction(int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.DISMISS, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    private void openApp(int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        PushAction action = newActionBuilder(PushAction.ActionType.OPEN_APP, notificationId, notificationChannelId, message).build();
        dispatchAction(action);
    }

    /**
     * Every dispatched action carries the same three fields. Only replies add more, namely the
     * user's text.
     */
    private static PushAction.Builder newActionBuilder(PushAction.ActionType actionType, int notificationId, String notificationChannelId, CynoVioPushMessage message) {
        return PushAction.newBuilder(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(notificationChannelId)
                .setMessage(message);
    }

    private void dispatchAction(PushAction action) {
        // Every handled action type, including dismiss, ends in this single call to the listener
        // manager.
        pushListenerManager.onReceiveAction(action);
    }

}
