package com.pridalio.android.gamebase.base.data;

/** A result handed on as its JSON text. */
public class GamebaseDataContainer {
    private final String jsonString;

    public GamebaseDataContainer(String jsonString) {
        this.jsonString = jsonString;
    }

    public String toJsonString() {
        return jsonString;
    }
}
