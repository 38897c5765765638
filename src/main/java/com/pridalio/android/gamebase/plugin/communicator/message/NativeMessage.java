package com.pridalio.android.gamebase.plugin.communicator.message;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A reply to the engine: the request's scheme and handle, the error as JSON (null on success), the
 * data and extra data.
 */
public class NativeMessage {
    public String scheme;
    public int handle;
    public String gamebaseError;
    public String jsonData;
    public String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        this.gamebaseError = error == null ? null : error.toJsonString();
        this.jsonData = jsonData;
        this.extraData = extraData;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
