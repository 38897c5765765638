/*
 * One process-wide instance holds one listener per event kind in volatile fields. Each setter
 * replaces the previous listener, and null clears it. Each dispatch method calls the current
 * listener on the caller's thread and silently drops the event when none is set.
 */
package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

/** Hands received messages, notification clicks and button taps to the app's listeners. */
public class PushListenerManager {
    private static final PushListenerManager INSTANCE = new PushListenerManager();
    private volatile OnReceiveMessageListener receiveListener;
    private volatile OnClickListener clickListener;
    private volatile OnActionListener actionListener;

    public static PushListenerManager getInstance() {
        return INSTANCE;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void onReceiveMessage(CynoVioPushMessage message, boolean isForeground) {
        // Reading the field once into a local means a concurrent set to null between the check and
        // the call cannot cause a NullPointerException.
        OnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onReceive(message, isForeground);
        }
    }

    public void onClickNotification(CynoVioPushMessage message) {
        OnClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(message);
        }
    }

    public void onReceiveAction(PushAction action) {
        OnActionListener listener = actionListener;
        if (listener != null) {
            listener.onAction(action);
        }
    }
}
