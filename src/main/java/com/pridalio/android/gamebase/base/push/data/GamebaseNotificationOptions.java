package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** How push notifications are shown: foregroundEnabled also shows them while the game is in the foreground. */
public class GamebaseNotificationOptions extends ValueObject {
    private boolean foregroundEnabled = true;

    /** Null for malformed JSON. */
    public static GamebaseNotificationOptions from(String json) {
        return fromJson(json, GamebaseNotificationOptions.class);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }
}
