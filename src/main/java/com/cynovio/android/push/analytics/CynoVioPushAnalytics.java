/*
 * Builds message analytics events from the current push instance and posts them as JSON to the
 * push server, each send running as a task on a named executor so the caller doesn't wait on the
 * network. Failures are only logged, nothing is retried and the response code is not checked.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;
import android.net.Uri;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.api.client.PushClients;
import com.cynovio.android.push.concurrent.NamedExecutor;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import deviceid.DeviceIdHelper;

/** Sends message events to the push server's analytics endpoint, in the background. */
public final class CynoVioPushAnalytics {
    private static final String TAG = "CynoVioPushAnalytics";
    private static final Executor EXECUTOR = new NamedExecutor("push-analytics").getExecutor();

    private CynoVioPushAnalytics() {
    }

    public static AnalyticsEvent getAnalyticsEvent(Context context, String eventType, CynoVioPushMessage message) {
        CynoVioPushInstance instance = CynoVioPush.getInstance();
        // Before initialize the app key stays null, which makes the event fail isValid.
        String appKey = instance == null ? null : instance.getConfiguration().getAppKey();
        return new AnalyticsEvent(appKey, eventType, message.getMessageId(), DeviceIdHelper.getDeviceId(context));
    }

    public static void sendEvent(Context context, final AnalyticsEvent event) {
        final String serverUrl = PushClients.serverUrl(context);
        // Without a server URL the event is dropped with no log.
        if (serverUrl == null) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                // The app key is percent-encoded into the path, so my key becomes my%20key in
                // .../appkeys/my%20key/events.
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/analytics/v1/appkeys/"
                        + Uri.encode(event.appKey) + "/events").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(event.toJson().toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code makes the request complete and waits for the server;
                // the body stream is already closed by then.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                PushLog.e(TAG, "Failed to send an analytics event", e);
            }
        });
    }
}
