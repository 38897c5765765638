/*
 * Immutable holder of the device ID and push token that together name a token to unregister.
 * Values are stored as given, without null checks, and toString shows both.
 */
package com.cynovio.android.push.api;

public class UnregisterTokenRequest {
    private final String deviceId;
    private final String pushToken;

    public UnregisterTokenRequest(String deviceId, String pushToken) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPushToken() {
        return pushToken;
    }

    @Override
    public String toString() {
        return "UnregisterTokenRequest{deviceId=" + deviceId + ", pushToken=" + pushToken + "}";
    }
}
