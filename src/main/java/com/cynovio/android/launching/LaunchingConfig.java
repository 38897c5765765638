package com.cynovio.android.launching;

/** Setting that points the launching configuration requests at another server (scheme://host:port). */
public class LaunchingConfig {
    private static volatile String forcedUrl;

    public static String getForcedUrl() {
        return forcedUrl;
    }

    public static void setForcedUrl(String url) {
        forcedUrl = url;
    }
}
