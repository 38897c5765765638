/*
 * Passes each broadcast from a notification button to a new NotificationActionHandler, keeping no
 * state between broadcasts.
 */
package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the taps on notification buttons. */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationActionHandler(context).handleIntent(intent);
    }
}
