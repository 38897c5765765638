/*
 * The three flags are set in the constructor and have no setters. ValueObject's Gson prints and
 * parses them by field name, so pushEnabled, adAgreement and adAgreementNight are the JSON keys,
 * and renaming a field changes the JSON.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;

/** The user's push agreement: notifications, advertisements and night-time advertisements. */
public class PushConfiguration extends ValueObject {
    private boolean pushEnabled;
    private boolean adAgreement;
    private boolean adAgreementNight;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isAdAgreementNight() {
        return adAgreementNight;
    }
}
