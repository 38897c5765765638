/*
 * Hands each LaunchingInfo update to all added listeners in the order they were added, with each
 * listener added at most once.
 */
package com.pridalio.android.gamebase.launchinglisteners;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The one info listener LaunchingManager takes, handing each update to all that were added. */
public final class LaunchingInfoListeners implements LaunchingInfoListener {
    /**
     * Copy-on-write, so an add during a delivery does not disturb the loop, which sees the list as
     * it was when it began.
     */
    private final List<LaunchingInfoListener> listeners = new CopyOnWriteArrayList<>();

    public void add(LaunchingInfoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        for (LaunchingInfoListener listener : listeners) {
            listener.onLaunchingInfoUpdate(launchingInfo);
        }
    }
}
