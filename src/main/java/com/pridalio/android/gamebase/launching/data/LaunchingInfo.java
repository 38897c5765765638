package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The launching server's answer for this app and device. */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;
    private String pushAppKey;

    public LaunchingStatus getStatus() {
        return status;
    }

    /** The app key of this app in the push service. */
    public String getPushAppKey() {
        return pushAppKey;
    }
}
