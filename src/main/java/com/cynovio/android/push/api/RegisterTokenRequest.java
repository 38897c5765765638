/*
 * A registration request that keeps its Builder itself rather than copying it, so the getters read
 * the builder's fields at call time and builder calls made after build still change the request.
 * Only the push token is required, at builder creation; every other field is null until set, and
 * build validates nothing.
 */
package com.cynovio.android.push.api;

import android.os.Build;

import com.cynovio.android.push.CynoVioPushAgreement;

/** A token registration: the token, its owner and device, the agreement and the locale. */
public class RegisterTokenRequest {
    private final Builder b;

    private RegisterTokenRequest(Builder builder) {
        this.b = builder;
    }

    public static Builder builder(String pushToken) {
        return new Builder(pushToken);
    }

    public String getPushToken() {
        return b.pushToken;
    }

    public String getUserId() {
        return b.userId;
    }

    public String getDeviceId() {
        return b.deviceId;
    }

    /**
     * Read from Build.MODEL on each call; the builder has no field for it.
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    public CynoVioPushAgreement getAgreement() {
        return b.agreement;
    }

    /** The delivery channel: the push type. */
    public String getChannel() {
        return b.pushType;
    }

    /**
     * Project and tag IDs are always null for this request.
     */
    public String getProjectId() {
        return null;
    }

    public String getTagId() {
        return null;
    }

    public String getLanguage() {
        return b.language;
    }

    @Override
    public String toString() {
        // Country, time zone and old token have no getters and show up only in this text; the
        // agreement is not printed.
        return "RegisterTokenRequest{pushToken=" + b.pushToken + ", userId=" + b.userId + ", deviceId=" + b.deviceId
                + ", pushType=" + b.pushType + ", country=" + b.country + ", language=" + b.language
                + ", timeZone=" + b.timeZone + ", oldToken=" + b.oldToken + "}";
    }

    public static final class Builder {
        private final String pushToken;
        private CynoVioPushAgreement agreement;
        private String country;
        private String language;
        private String deviceId;
        private String pushType;
        private String timeZone;
        private String userId;
        private String oldToken;

        /**
         * Private, so builders come only from RegisterTokenRequest.builder, which fixes the token
         * for good.
         */
        private Builder(String pushToken) {
            this.pushToken = pushToken;
        }

        public Builder agreement(CynoVioPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder pushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder oldToken(String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public RegisterTokenRequest build() {
            return new RegisterTokenRequest(this);
        }
    }
}
