/*
 * Immutable view of a token record as the push server returns it, with the three consent flags
 * folded into one agreement.
 */
package com.cynovio.android.push;

import java.util.Date;

/** A token as the push server keeps it. */
public class TokenInfo {
    private final String appKey;
    private final String pushToken;
    private final String userId;
    private final String deviceId;
    private final String channel;
    private final String projectId;
    private final CynoVioPushAgreement agreement;
    private final Date expiredAt;

    /**
     * The memberId argument is stored and returned as the user ID.
     */
    public TokenInfo(String appKey, String pushToken, String memberId, String deviceId, String channel,
                     String projectId, boolean allowNotifications, boolean advertisingAllowed,
                     boolean nightAdvertisingAllowed, Date expiredAt) {
        this.appKey = appKey;
        this.pushToken = pushToken;
        this.userId = memberId;
        this.deviceId = deviceId;
        this.channel = channel;
        this.projectId = projectId;
        // Built once here, so getAgreement returns the same object each time; CynoVioPushInstance
        // keeps it as its latest agreement.
        this.agreement = new CynoVioPushAgreement(allowNotifications, advertisingAllowed, nightAdvertisingAllowed);
        this.expiredAt = expiredAt;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    @Override
    public String toString() {
        // Leaves out the agreement; app key, channel, project ID and expiry have no getters and
        // show up only here.
        return "TokenInfo{appKey=" + appKey + ", pushToken=" + pushToken + ", userId=" + userId
                + ", deviceId=" + deviceId + ", channel=" + channel + ", projectId=" + projectId
                + ", expiredAt=" + expiredAt + "}";
    }
}
