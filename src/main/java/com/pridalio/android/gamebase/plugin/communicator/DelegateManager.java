/*
 * Keeps two static registries from engine scheme to handler, one for async handlers and one for
 * sync handlers. Plugins add to them when constructed, and GamebaseEngine looks up each message's
 * scheme here.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers that the plugins register for each engine scheme.
 */
public class DelegateManager {
    public interface AsyncDelegate {
        void onMessage(String message, GamebaseListener listener);
    }

    public interface SyncDelegate {
        String onMessage(String message, GamebaseListener listener);
    }

    /**
     * Concurrent maps let registration and lookup happen on different threads; adding a scheme
     * again replaces its earlier handler.
     */
    private static final Map<String, AsyncDelegate> asyncDelegates = new ConcurrentHashMap<>();
    private static final Map<String, SyncDelegate> syncDelegates = new ConcurrentHashMap<>();

    public static void addAsyncDelegate(String scheme, AsyncDelegate delegate) {
        asyncDelegates.put(scheme, delegate);
    }

    public static void addSyncDelegate(String scheme, SyncDelegate delegate) {
        syncDelegates.put(scheme, delegate);
    }

    static AsyncDelegate getAsyncDelegate(String scheme) {
        return asyncDelegates.get(scheme);
    }

    static SyncDelegate getSyncDelegate(String scheme) {
        return syncDelegates.get(scheme);
    }
}
