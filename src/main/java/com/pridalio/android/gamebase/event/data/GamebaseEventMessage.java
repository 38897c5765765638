package com.pridalio.android.gamebase.event.data;

/** One event for the game's event handlers: its category and data (JSON text). */
public class GamebaseEventMessage {
    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
