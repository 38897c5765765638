/*
 * Contract for keeping a collection of observers and broadcasting either a message or a data
 * object to them; ordering and duplicate handling are left to implementations.
 */
package com.pridalio.android.gamebase.observing;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

public interface ObserverRegistry {

    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void clearObservers();

    void notifyMessage(ObserverMessage message);

    void notifyData(ObserverData data);
}
