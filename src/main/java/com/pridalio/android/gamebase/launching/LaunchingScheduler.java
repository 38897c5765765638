/*
 * Polls the launching status on a main-looper handler: start queues the first poll one period
 * later, and each poll asks the client and then queues the next one. Only non-null statuses reach
 * the listener that is set when the answer arrives, and errors are dropped.
 */
package com.pridalio.android.gamebase.launching;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

/** Asks the launching status once every period while started and hands each answer on. */
public class LaunchingScheduler {
    private final LaunchingClient client;
    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LaunchingStatusUpdateListener listener;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            client.getLaunchingStatus((status, exception) -> {
                if (status != null && listener != null) {
                    listener.onUpdate(status);
                }
            });
            // The next poll is queued right after the request, not in its callback, so the period
            // holds even when an answer is slow or never comes.
            handler.postDelayed(this, periodMillis);
        }
    };

    public LaunchingScheduler(LaunchingClient client, long periodMillis) {
        this.client = client;
        this.periodMillis = periodMillis;
    }

    public void setListener(LaunchingStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any queued poll first means two starts in a row still leave a single poll
        // chain.
        stop();
        handler.postDelayed(poll, periodMillis);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }
}
