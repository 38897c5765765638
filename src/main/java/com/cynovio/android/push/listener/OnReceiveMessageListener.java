/*
 * Gets each received message and whether the app was in the foreground.
 */
package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

public interface OnReceiveMessageListener {
    void onReceive(CynoVioPushMessage message, boolean isForeground);
}
