package com.pridalio.android.gamebase.client;

import com.pridalio.android.gamebase.base.GamebaseException;

/** The result of a request, with the request it answers. */
public abstract class ApiCallback {
    public abstract void onCallback(ApiRequest request, GamebaseResponse response, GamebaseException exception);
}
