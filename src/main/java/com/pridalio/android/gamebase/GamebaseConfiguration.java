/*
 * Holds the four values that GamebaseCore.initialize reads, fixed once built. appId, appVersion
 * and storeCode come through newBuilder, and zoneType through the builder's setter. Nothing is
 * checked here; initialize rejects a null or empty appId.
 */
package com.pridalio.android.gamebase;

/** What the game passes to Gamebase.initialize. */
public final class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String zoneType;
    private final String storeCode;

    private GamebaseConfiguration(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        zoneType = builder.zoneType;
        storeCode = builder.storeCode;
    }

    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * Kept whenever setZoneType gets null or an empty string.
         */
        private String zoneType = "real";

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        /** "real" unless set. */
        public Builder setZoneType(String zoneType) {
            // Null or empty leaves the previous value, so setZoneType("alpha") followed by
            // setZoneType("") still holds "alpha".
            if (zoneType != null && !zoneType.isEmpty()) {
                this.zoneType = zoneType;
            }
            return this;
        }

        public GamebaseConfiguration build() {
            // The builder's fields are copied into a new immutable object, so later setter calls
            // do not change a configuration already built.
            return new GamebaseConfiguration(this);
        }
    }
}
