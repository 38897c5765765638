/*
 * Posts push messages as notifications and forwards click and button listeners to
 * PushListenerManager. notify builds the notification with the button actions from
 * NotificationActionFactory, then tries to load the large icon and posts the result. The default
 * options live only in a static field for the life of the process.
 */
package com.cynovio.android.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.listener.OnActionListener;
import com.cynovio.android.push.listener.OnClickListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.NotificationActionFactory;
import com.cynovio.android.push.notification.content.NotificationContentActivity;
import com.cynovio.android.push.notification.util.NotificationImageLoader;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** Shows push messages as notifications and takes the app's click and button listeners. */
public final class CynoVioNotification {
    public static final String CHANNEL_ID = "cynovio_push_default";
    private static final String TAG = "CynoVioNotification";
    /**
     * One shared generator supplies the IDs of all notifications in the process.
     */
    private static final Random IDS = new Random();
    private static volatile CynoVioNotificationOptions defaultOptions;

    private CynoVioNotification() {
    }

    public static void setOnClickListener(OnClickListener listener) {
        PushListenerManager.getInstance().setOnClickListener(listener);
    }

    public static void setOnActionListener(OnActionListener listener) {
        PushListenerManager.getInstance().setOnActionListener(listener);
    }

    /** The options set for this process, or null if none was set. */
    public static CynoVioNotificationOptions getDefaultOptions(Context context) {
        return defaultOptions;
    }

    public static void setDefaultOptions(Context context, CynoVioNotificationOptions options) {
        defaultOptions = options;
    }

    /** Posts the message with its buttons and large icon; returns the notification ID. */
    public static int notify(Context context, CynoVioPushMessage message) {
        // A random ID in [0, Integer.MAX_VALUE). It is not checked for uniqueness, and the same ID
        // is given to the button actions so they refer to this notification.
        int id = IDS.nextInt(Integer.MAX_VALUE);
        // Runs on every call. Creating a channel whose ID already exists leaves its importance
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // 0 means the app declares no icon, so the system default icon is used.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true)
                .setContentIntent(NotificationContentActivity.createContentIntent(context, message));
        // Built with this notification's ID and channel; null means the message has no buttons.
        List<NotificationCompat.Action> actions = NotificationActionFactory.createActions(context, id, CHANNEL_ID, message);
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }
        RichMessage richMessage = message.getRichMessage();
        if (richMessage != null && richMessage.getLargeIcon() != null) {
            try {
                // Blocks the calling thread for up to 10 seconds. On any failure or timeout, the
                // notification is posted without the large icon.
                Bitmap largeIcon = new NotificationImageLoader(richMessage.getLargeIcon()).loadBitmap(context).get(10, TimeUnit.SECONDS);
                builder.setLargeIcon(largeIcon);
            } catch (Exception e) {
                PushLog.e(TAG, "Failed to load the large icon", e);
            }
        }
        // The returned ID lets callers update or cancel this notification later.
        NotificationManagerCompat.from(context).notify(id, builder.build());
        return id;
    }
}
