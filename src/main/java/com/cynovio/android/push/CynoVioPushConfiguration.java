/*
 * Immutable push settings given to CynoVioPush.initialize; the analytics code reads the app key
 * from it.
 */
package com.cynovio.android.push;

import com.cynovio.android.ServiceZone;

import java.util.Locale;

/** App key, push service type ("NOTIFICATION_HUB" or the default push server) and zone. */
public class CynoVioPushConfiguration {
    private final String appKey;
    private final String serviceType;
    private final ServiceZone serviceZone;

    public CynoVioPushConfiguration(String appKey, String serviceType, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.serviceType = serviceType;
        this.serviceZone = serviceZone;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServiceType() {
        return serviceType;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Country and language come from the default locale on each call, not at construction, so a
     * locale change shows in later calls; Korean in Korea gives country KR and language ko.
     */
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
