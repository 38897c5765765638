/*
 * Firebase messaging service that hands new tokens to FcmPushService and, for each message, tells
 * the app's listener first and then passes the message to an overridable hook that shows a
 * notification.
 */
package com.cynovio.android.push;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.CynoVioRemoteMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM's messaging service: keeps the token FCM hands over, tells the app's listener of each
 * message and shows it (override onMessageReceived(Context, CynoVioRemoteMessage) to filter).
 */
public class CynoVioPushMessageReceiver extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        FcmPushService.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        CynoVioPushMessage message = new CynoVioPushMessage(remoteMessage.getData());
        // getMyMemoryState fills in the process importance; only IMPORTANCE_FOREGROUND counts as
        // foreground, so a visible but not foreground process is reported as background.
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        PushListenerManager.getInstance().onReceiveMessage(message,
                state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        onMessageReceived(this, new CynoVioRemoteMessage(remoteMessage.getFrom(), message));
    }

    /**
     * Subclasses override this hook to filter; skipping the notify call suppresses the
     * notification, while the listener has already been told.
     */
    public void onMessageReceived(Context context, CynoVioRemoteMessage remoteMessage) {
        notify(context, remoteMessage);
    }

    /**
     * Final, so an override can decide whether to show the message but not how it is shown.
     */
    public final void notify(Context context, CynoVioRemoteMessage remoteMessage) {
        CynoVioNotification.notify(context, remoteMessage.getMessage());
    }
}
