package com.cynovio.android.push.api;

import com.cynovio.android.push.util.DateUtils;

import java.util.Date;

/**
 * Token information
 */
public class TokenDetails {
    /**
     * All fields are final. The date strings are parsed once, in the constructor, and the getters
     * never re-parse them.
     */
    private final String appKey;
    private final String pushToken;
    private final String memberId;
    private final String deviceId;
    private final String channel;
    private final String projectId;
    private final boolean allowNotifications;
    private final boolean advertisingAllowed;
    private final boolean nightAdvertisingAllowed;
    private final String tagId;
    private final Date createdAt;
    private final Date updatedAt;
    private final Date lastAccessedAt;
    private final Date expiredAt;

    public TokenDetails(String appKey, String pushToken, String memberId,
                 String deviceId, String channel, String projectId, boolean allowNotifications,
                 boolean advertisingAllowed, boolean nightAdvertisingAllowed,
                 String tagId, String createdAt, String updatedAt, String lastAccessedAt, String expiredAt) {
        this.appKey = appKey;
        this.pushToken = pushToken;
        this.memberId = memberId;
        this.deviceId = deviceId;
        this.channel = channel;
        this.projectId = projectId;
        this.allowNotifications = allowNotifications;
        this.advertisingAllowed = advertisingAllowed;
        this.nightAdvertisingAllowed = nightAdvertisingAllowed;
        this.tagId = tagId;
        // Created, updated and last-accessed times stay null when the server omits them, because
        // parseDate passes null through.
        this.createdAt = parseDate(createdAt);
        this.updatedAt = parseDate(updatedAt);
        this.lastAccessedAt = parseDate(lastAccessedAt);
        // Unlike the other three dates, expiry goes straight to DateUtils, so null input is
        // handled by DateUtils alone.
        this.expiredAt = DateUtils.dateFromIso8601String(expiredAt);
    }

    /**
     * Null input returns null without calling DateUtils. Any other string is parsed as ISO 8601 by
     * DateUtils.
     */
    private Date parseDate(String str) {
        if (str != null) {
            return DateUtils.dateFromIso8601String(str);
        }

        return null;
    }

    /**
     * Last time is updated
     */
    public Date getUpdatedAt() {
        // The stored Date is returned itself, not a copy, so mutating it changes this instance.
        return updatedAt;
    }

    /**
     * {@see #getDeviceId()}
     */
    @Deprecated
    public String getLegacyDeviceId() {
        // The legacy name delegates, so it can never return a different value than getDeviceId.
        return getDeviceId();
    }

    /**
     * Returns the device id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns Tag Group ID
     */
    public String getTagId() {
        return tagId;
    }

    /**
     * {@see #getChannel()}
     */
    @Deprecated
    public String getLegacyChannel() {
        // The legacy name delegates, so it always matches getChannel.
        return getChannel();
    }

    /**
     * Returns the push message delivery channel.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Last time accessed
     */
    public Date getLastAccessedAt() {
        return lastAccessedAt;
    }

    /**
     * Returns the push service app key.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the project id.
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * Returns the push token.
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * Returns creation time.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the member id.
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * Returns if the advertisement is allowed.
     */
    public boolean isAdvertisingAllowed() {
        return advertisingAllowed;
    }

    /**
     * Returns if the night advertisement is allowed.
     */
    public boolean isNightAdvertisingAllowed() {
        return nightAdvertisingAllowed;
    }

    /**
     * Returns if the notification is allowed.
     */
    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    /**
     * Expiration time of token
     */
    public Date getExpiredAt() {
        return expiredAt;
    }
}
