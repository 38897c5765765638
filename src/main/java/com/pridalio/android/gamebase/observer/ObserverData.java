package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/** A change to hand to the observers: its type (network, heartbeat, launching), code and message. */
public class ObserverData {
    public final String type;
    public final int code;
    public final String message;

    public ObserverData(String type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    ObserverMessage toMessage() {
        Map<String, Object> data = new HashMap<>();
        data.put("code", code);
        data.put("message", message);
        return new ObserverMessage(type, data);
    }
}
