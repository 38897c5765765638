/*
 * Keeps one process-wide list of listeners and calls each in the order added, on the posting
 * thread. The copy-on-write list lets a listener be added during post without breaking the loop;
 * it gets only later pushes. Adding a listener twice makes it run twice per push.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each server push to every listener that wants pushes. */
public final class ServerPushCenter {
    public interface Listener {
        void onServerPush(ServerPushData data);
    }

    private static final ServerPushCenter INSTANCE = new ServerPushCenter();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ServerPushCenter getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void post(ServerPushData data) {
        for (Listener listener : listeners) {
            listener.onServerPush(data);
        }
    }
}
