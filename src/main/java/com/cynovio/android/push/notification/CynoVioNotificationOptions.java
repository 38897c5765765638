package com.cynovio.android.push.notification;

/** How notifications are shown: foregroundEnabled also shows them while the app is in the foreground. */
public class CynoVioNotificationOptions {
    private final boolean foregroundEnabled;

    public CynoVioNotificationOptions(boolean foregroundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
    }

    public static CynoVioNotificationOptions newDefaultOptions() {
        return new CynoVioNotificationOptions(true);
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }
}
