package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

/** The launching server's answer for this app and device. */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;
    private App app;
    private ValueObject tcgbForceRemoteSettings;

    /** The app's console settings: each IdP's settings (clientId, ...) by IdP name. */
    public static class App {
        private Map<String, Object> idP;
    }

    public LaunchingStatus getStatus() {
        return status;
    }

    public Map<String, Object> getIdpInfo() {
        return app == null || app.idP == null ? new HashMap<>() : app.idP;
    }

    public ValueObject getTcgbForceRemoteSettings() {
        return tcgbForceRemoteSettings;
    }
}
