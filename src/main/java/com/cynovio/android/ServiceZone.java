/*
 * Three service zones. toServiceZone matches names case-insensitively, so "real" gives REAL, and
 * it returns defaultZone for null or unknown names.
 */
package com.cynovio.android;

public enum ServiceZone {
    ALPHA, BETA, REAL;

    public static ServiceZone toServiceZone(String name, ServiceZone defaultZone) {
        for (ServiceZone zone : values()) {
            if (zone.name().equalsIgnoreCase(name)) {
                return zone;
            }
        }
        return defaultZone;
    }
}
