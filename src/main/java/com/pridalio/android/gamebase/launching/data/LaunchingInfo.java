package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The launching server's answer for this app and device. */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;
    private String marketUrl;
    private String forceUpdateDetailUrl;
    private LaunchingMaintenanceInfo maintenance;
    private LaunchingAlertNotice notice;

    public LaunchingStatus getStatus() {
        return status;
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
