package com.pridalio.android.hangameid;

import java.util.Locale;

/**
 * Language of the SDK's texts. init stores the name and initFromAccountManager reads it back with
 * valueOf, so toString stays the enum name.
 */
public enum LocaleType {
    KOREAN(Locale.KOREAN),
    ENGLISH(Locale.ENGLISH);

    private final Locale locale;

    LocaleType(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
