package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The launching server's answer for this app and device. */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;

    public LaunchingStatus getStatus() {
        return status;
    }
}
