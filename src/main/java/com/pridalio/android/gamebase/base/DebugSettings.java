package com.pridalio.android.gamebase.base;

/** Whether Gamebase runs in debug mode (off unless the game sets it). */
public class DebugSettings {
    private volatile boolean debugMode;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
