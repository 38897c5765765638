/*
 * Holds the one push instance of the process: initialize replaces it with a new instance, dropping
 * any tenant or agreement the old one held, and getInstance returns whatever was set last. The
 * message listener goes straight to PushListenerManager, so it can be set before initialize.
 */
package com.cynovio.android.push;

import android.content.Context;

import com.cynovio.android.push.listener.OnReceiveMessageListener;
import com.cynovio.android.push.listener.PushListenerManager;

/** Entry of the push SDK. */
public final class CynoVioPush {
    private static CynoVioPushInstance instance;

    private CynoVioPush() {
    }

    public static synchronized void initialize(Context context, CynoVioPushConfiguration configuration) {
        instance = new CynoVioPushInstance(context, configuration);
    }

    /** The initialized instance, or null before initialize. */
    public static synchronized CynoVioPushInstance getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        PushListenerManager.getInstance().setOnReceiveMessageListener(listener);
    }
}
