/*
 * An immutable set of three consent flags, read through the allow getters. TokenInfo builds one
 * from the server's three flags, and CynoVioPushInstance keeps the latest one it receives.
 */
package com.cynovio.android.push;

/** The user's consent to notifications, advertisements and night-time advertisements. */
public class CynoVioPushAgreement {
    private final boolean notifications;
    private final boolean advertisements;
    private final boolean nightAdvertisements;

    /**
     * The three flags are independent: nothing here requires advertisements to be allowed before
     * night advertisements are.
     */
    public CynoVioPushAgreement(boolean notifications, boolean advertisements, boolean nightAdvertisements) {
        this.notifications = notifications;
        this.advertisements = advertisements;
        this.nightAdvertisements = nightAdvertisements;
    }

    /** Notifications allowed, advertisements not. */
    public static CynoVioPushAgreement defaultAgreement() {
        return new CynoVioPushAgreement(true, false, false);
    }

    public boolean allowNotifications() {
        return notifications;
    }

    public boolean allowAdvertisements() {
        return advertisements;
    }

    public boolean allowNightAdvertisements() {
        return nightAdvertisements;
    }
}
