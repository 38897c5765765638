package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * A request from the engine, as JSON: the API's scheme, the engine's handle for the reply, the
 * request body and extra data.
 */
public class EngineMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
}
