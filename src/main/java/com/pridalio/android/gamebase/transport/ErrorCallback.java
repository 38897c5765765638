package com.pridalio.android.gamebase.transport;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Defines a callback for a transport error condition.
 */
public interface ErrorCallback {

    /**
     * This method is called when an error has occurred.
     *
     * @param transport The transport.
     * @param error     the error.
     */
    void onFailure(Transport transport, GamebaseException error);
}
