package com.pridalio.android.gamebase.observer;

import java.util.Map;

/** What an observer gets: the type and a map with code, message and data. */
public class ObserverMessage {
    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
