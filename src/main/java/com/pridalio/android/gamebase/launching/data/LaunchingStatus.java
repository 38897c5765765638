package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** Whether the game may be played now: 200-299 are playable (GamebaseCore.isPlayable). */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
