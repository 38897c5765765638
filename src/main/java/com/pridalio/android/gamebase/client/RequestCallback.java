package com.pridalio.android.gamebase.client;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.transport.Transport;

/** The result of a request: a response, or the exception that kept it from coming. */
public interface RequestCallback {
    void onResponse(Transport transport, GamebaseResponse response, GamebaseException exception);
}
