package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.observer.ObserverActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/** A network type change: the observers hear it as it is. */
public class NetworkActionHandler extends ObserverActionHandler {
    public NetworkActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handleAction(ActionCallback actionCallback) {
        actionCallback.onResult(getData());
    }
}
