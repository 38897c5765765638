package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.observer.ObserverActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/** A launching status change: the observers hear it as it is. */
public class LaunchingActionHandler extends ObserverActionHandler {
    public LaunchingActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handleAction(ActionCallback actionCallback) {
        actionCallback.onResult(getData());
    }
}
