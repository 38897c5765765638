package com.cynovio.android.iap.mobill;

import java.net.URL;

/** Setting that points the Mobill client at another IAP server. */
public class MobillConfig {
    private static volatile URL forcedUrl;

    public static URL getForcedUrl() {
        return forcedUrl;
    }

    public static void setForcedUrl(URL url) {
        forcedUrl = url;
    }
}
