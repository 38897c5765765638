/*
 * Picks the observer handler for an event by comparing ObserverData.type, ignoring case, against
 * "network", "heartbeat" and "launching". Each match builds its own handler from the same
 * ObserverData. Any other type gets a fallback handler.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingActionHandler;
import com.pridalio.android.gamebase.network.NetworkActionHandler;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatActionHandler;

/**
 * ObservableType에 따라 각기 다른 ActionHandler를 생성해주는 역할을 한다.
 */
public class ObservableActionHandlerFactory {

    /**
     * equalsIgnoreCase is called on observerData.type, so a null type throws NullPointerException
     * before any branch is chosen.
     */
    public ObserverActionHandler createActionHandler(final ObserverData observerData) {
        if (observerData.type.equalsIgnoreCase("network")) {
            return new NetworkActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("heartbeat")) {
            return new HeartbeatActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("launching")) {
            return new LaunchingActionHandler(observerData);
        } else {
            // The fallback logs a warning and passes getData() straight back, so the caller still
            // gets exactly one result. A null callback is simply skipped.
            return new ObserverActionHandler(observerData) {
                @Override
                public void handleAction(final ActionCallback actionCallback) {
                    Logger.w("ObservableActionHandlerFactory", "The ObservableActionType(" + observerData.type + ") is not defined internally. Therefore, there is nothing to do.");
                    if (actionCallback != null) {
                        actionCallback.onResult(getData());
                    }
                }
            };
        }
    }

}
