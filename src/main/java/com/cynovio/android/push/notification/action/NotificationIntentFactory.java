/*
 * Each button gets a broadcast PendingIntent aimed at NotificationActionReceiver. Its extras carry
 * the action type, notification ID, channel and parcelled message under prefixed keys. OPEN_URL
 * and OPEN_APP intents also carry an immutable activity PendingIntent to be started afterwards.
 * Only the reply intent is mutable. Request codes come from one process-wide counter, so no two
 * PendingIntents match each other and FLAG_UPDATE_CURRENT never overwrites another button's
 * extras.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cynovio.android.push.listener.PushAction.ActionType;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.concurrent.atomic.AtomicInteger;

/** The PendingIntents of notification buttons: broadcasts to NotificationActionReceiver. */
public class NotificationIntentFactory {
    static final String ACTION_PREFIX = "com.cynovio.push.notification.action.";
    /**
     * Incremented before each use, so the first request code is 1.
     */
    private static final AtomicInteger REQUEST_CODE = new AtomicInteger();

    static PendingIntent createOpenUrlIntent(Context context, String link, int notificationId, String channelId, CynoVioPushMessage message) {
        // Opens the link in whichever app handles ACTION_VIEW for its scheme; Uri.parse does not
        // validate it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = actionIntent(context, ActionType.OPEN_URL, notificationId, channelId, message)
                .putExtra(ACTION_PREFIX + "OPEN_URL_LINK", link)
                .putExtra("com.cynovio.push.notification.CONTENT_INTENT", activity(context, view));
        return broadcast(context, intent, false);
    }

    static PendingIntent createReplyIntent(Context context, String inputKey, int notificationId, String channelId, CynoVioPushMessage message) {
        Intent intent = actionIntent(context, ActionType.REPLY, notificationId, channelId, message)
                .putExtra(ACTION_PREFIX + "REPLY_INPUT_RESULT_KEY", inputKey);
        // Mutable, so that the system can add the RemoteInput results.
        return broadcast(context, intent, true);
    }

    static PendingIntent createDismissIntent(Context context, int notificationId, String channelId, CynoVioPushMessage message) {
        return broadcast(context, actionIntent(context, ActionType.DISMISS, notificationId, channelId, message), false);
    }

    static PendingIntent createOpenAppIntent(Context context, int notificationId, String channelId, CynoVioPushMessage message) {
        Intent intent = actionIntent(context, ActionType.OPEN_APP, notificationId, channelId, message);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the app has no launcher activity; the broadcast is then sent without a content
        // intent.
        if (launch != null) {
            intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", activity(context, launch));
        }
        return broadcast(context, intent, false);
    }

    /** An activity PendingIntent, immutable. */
    public static PendingIntent activity(Context context, Intent intent) {
        return PendingIntent.getActivity(context, REQUEST_CODE.incrementAndGet(), intent, flags(false));
    }

    private static Intent actionIntent(Context context, ActionType type, int notificationId, String channelId, CynoVioPushMessage message) {
        return new Intent(context, NotificationActionReceiver.class)
                .putExtra(ACTION_PREFIX + "ACTION_TYPE", type.name())
                .putExtra(ACTION_PREFIX + "NOTIFICATION_ID", notificationId)
                .putExtra(ACTION_PREFIX + "NOTIFICATION_CHANNEL_ID", channelId)
                .putExtra("com.cynovio.push.notification.MESSAGE", message);
    }

    private static PendingIntent broadcast(Context context, Intent intent, boolean mutable) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE.incrementAndGet(), intent, flags(mutable));
    }

    /**
     * Examples: mutable on API 31+ gives UPDATE_CURRENT|MUTABLE. Immutable on API 23+ gives
     * UPDATE_CURRENT|IMMUTABLE. Mutable on API 23 to 30 gets neither flag, since mutability is the
     * default there. Below API 23 only UPDATE_CURRENT is set.
     */
    private static int flags(boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        } else if (!mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
