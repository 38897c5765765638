/*
 * Builds a notification's tap target and handles the tap. createContentIntent wraps an explicit
 * intent for this activity that carries the push message and, when the app has a launcher entry, a
 * pending intent for that launch. onCreate hands the delivered intent to
 * NotificationContentIntentHandler and then closes the activity.
 */
package com.cynovio.android.push.notification.content;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationIntentFactory;

/** Receives the tap on a notification (no trampoline: an activity), then finishes. */
public class NotificationContentActivity extends Activity {

    /** The notification's content intent: this activity, carrying the message and the app's launch. */
    public static PendingIntent createContentIntent(Context context, CynoVioPushMessage message) {
        Intent intent = new Intent(context, NotificationContentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.cynovio.push.notification.MESSAGE", message);
        // getLaunchIntentForPackage returns null when the app has no launcher activity; the intent
        // then goes out without a CONTENT_INTENT extra.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", NotificationIntentFactory.activity(context, launch));
        }
        return NotificationIntentFactory.activity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NotificationContentIntentHandler(getApplicationContext()).handle(getIntent());
        // The activity only relays the tap, so finishing at once leaves no screen of its own
        // behind.
        finish();
    }
}
