package com.cynovio.android.push.api.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cynovio.android.ServiceZone;

/**
 * Makes the clients of the push server and of the notification hub. The server's address is the
 * manifest meta-data com.cynovio.sdk.push.serverUrl.
 */
public final class PushClients {
    static final String SERVER_URL_KEY = "com.cynovio.sdk.push.serverUrl";

    private PushClients() {
    }

    public static PushClient createNotificationHubClient(Context context, String appKey, ServiceZone serviceZone) {
        return new HttpPushClient(serverUrl(context), "hub", appKey);
    }

    public static PushClient createPushClient(Context context, String appKey, ServiceZone serviceZone) {
        return new HttpPushClient(serverUrl(context), "push", appKey);
    }

    /** The server's base URL, or null when none is set. */
    public static String serverUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
