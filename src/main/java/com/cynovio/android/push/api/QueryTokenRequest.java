/*
 * Immutable query for a token record by device ID, push token and member ID; nothing here checks
 * any of them for null, and toString prints all three.
 */
package com.cynovio.android.push.api;

public class QueryTokenRequest {
    private final String deviceId;
    private final String pushToken;
    private final String memberId;

    public QueryTokenRequest(String deviceId, String pushToken, String memberId) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
        this.memberId = memberId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public String toString() {
        return "QueryTokenRequest{deviceId=" + deviceId + ", pushToken=" + pushToken + ", memberId=" + memberId + "}";
    }
}
