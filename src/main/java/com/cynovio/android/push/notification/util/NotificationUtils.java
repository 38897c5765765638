/*
 * Static helpers for notifications: opening a URL in whatever app handles it, and looking up the
 * app's own resources by name.
 */
package com.cynovio.android.push.notification.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cynovio.android.push.PushLog;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    public static void openURL(Context context, String url) {
        try {
            // NEW_TASK is needed when the context is not an activity; if no app handles the URI,
            // the failure is logged and the call returns without throwing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            PushLog.e("NotificationUtils", "No activity found for url : " + url, e);
        }
    }

    /** The app's resource of that name and type, or 0. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
