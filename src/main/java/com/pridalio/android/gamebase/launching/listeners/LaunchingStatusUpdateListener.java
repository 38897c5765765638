/*
 * Called by LaunchingScheduler with each non-null polled launching status.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus launchingStatus);
}
