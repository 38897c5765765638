/*
 * When a cached activity exists, handleAction makes this handler the current instance, keeps its
 * callback and opens HeartbeatAlertActivity with a localized title and button and the change's
 * message. The observers are told only when onAlertClosed later arrives with this handler's stamp.
 * Without an activity they are told at once.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.observer.ObserverActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * A heartbeat result the user must see (e.g. banned or invalid member): shows it in
 * HeartbeatAlertActivity, and the observers hear of it once the alert is closed.
 */
public class HeartbeatActionHandler extends ObserverActionHandler {
    private static HeartbeatActionHandler instance;
    /**
     * The stamp, taken from nanoTime, travels with the alert so that a close is matched to the
     * handler that opened it.
     */
    private final String stamp = String.valueOf(System.nanoTime());
    private ActionCallback callback;

    public HeartbeatActionHandler(ObserverData data) {
        super(data);
    }

    public static synchronized HeartbeatActionHandler getInstance() {
        return instance;
    }

    @Override
    public void handleAction(ActionCallback actionCallback) {
        Activity activity = GamebaseCore.getInstance().getLastCachedActivity();
        if (activity == null) {
            actionCallback.onResult(getData());
            return;
        }
        // Uses the class lock, the same one that getInstance and onAlertClosed take, so the static
        // instance and the callback change together.
        synchronized (HeartbeatActionHandler.class) {
            instance = this;
            callback = actionCallback;
        }
        activity.startActivity(new Intent(activity, HeartbeatAlertActivity.class)
                .putExtra("alertTitle", GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                        .getLocalizedStringValue("common_error_label"))
                .putExtra("alertMessage", (String) getData().data.get("message"))
                .putExtra("alertButtonText", GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                        .getLocalizedStringValue("common_ok_button"))
                .putExtra("stamp", stamp));
    }

    /** The alert of this stamp was closed: the observers hear of it now. */
    public void onAlertClosed(String stamp) {
        ActionCallback actionCallback;
        synchronized (HeartbeatActionHandler.class) {
            // The callback is cleared below, so a second close with the same stamp returns here
            // and the observers hear each change at most once.
            if (!this.stamp.equals(stamp) || callback == null) {
                return;
            }
            actionCallback = callback;
            callback = null;
            instance = null;
        }
        actionCallback.onResult(getData());
    }
}
