package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

/** The launching server's answer for this app and device. */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;
    private App app;
    private ValueObject tcgbForceRemoteSettings;
    private String pushAppKey;
    private Iap iap;

    /** The app's console settings: each IdP's settings (clientId, ...) by IdP name. */
    public static class App {
        private Map<String, Object> idP;
    }

    /** The IAP console's app key and its stores' ids by store code. */
    public static class Iap {
        public String appKey;
        public Map<String, Object> storeIds;
    }
    private String marketUrl;
    private String forceUpdateDetailUrl;
    private LaunchingMaintenanceInfo maintenance;
    private LaunchingAlertNotice notice;

    public LaunchingStatus getStatus() {
        return status;
    }

    public Map<String, Object> getIdpInfo() {
        return app == null || app.idP == null ? new HashMap<>() : app.idP;
    }

    public ValueObject getTcgbForceRemoteSettings() {
        return tcgbForceRemoteSettings;
    }

    /** The app key of this app in the push service. */
    public String getPushAppKey() {
        return pushAppKey;
    }

    public Iap getIap() {
        return iap;

    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getForceUpdateDetailUrl() {
        return forceUpdateDetailUrl;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return maintenance;
    }

    public LaunchingAlertNotice getAlertNotice() {
        return notice;
    }
}
