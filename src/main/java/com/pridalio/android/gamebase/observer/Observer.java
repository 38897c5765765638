package com.pridalio.android.gamebase.observer;

/** Hears Gamebase's observer messages: network, heartbeat and launching changes. */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
