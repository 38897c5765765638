package com.cynovio.android.logger;

/** Setting that points every log client (logs, crashes, indicators, audit) at another collector URL. */
public class LoggerConfig {
    private static volatile String forcedUrl;

    public static String getForcedUrl() {
        return forcedUrl;
    }

    public static void setForcedUrl(String url) {
        forcedUrl = url;
    }
}
