/*
 * Immutable settings for one logger, filled through a Builder whose build copies the app key, zone
 * and settings at that moment, so later builder calls don't change a built configuration. The zone
 * defaults to REAL, the app key and settings stay null until set, and build checks neither.
 */
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;

public class LoggerConfiguration {
    private final String appKey;
    private final ServiceZone serviceZone;
    private final LoggerSettings settings;

    private LoggerConfiguration(Builder builder) {
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        settings = builder.settings;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public LoggerSettings getSettings() {
        return settings;
    }

    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        /**
         * Left null unless set; LoggerManager then turns on no crash reports.
         */
        private LoggerSettings settings;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setSettings(LoggerSettings settings) {
            this.settings = settings;
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
