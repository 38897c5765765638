package com.pridalio.android.paycologin.util;

import java.util.Locale;

public class PhoneNumberUtils {
    /** A national number in international form, e.g. "1012345678" in Korea gives "+821012345678". */
    public static String withCountryCallingCode(Locale locale, String number) {
        if (!Locale.KOREA.getCountry().equals(locale.getCountry()) || number.startsWith("+")) {
            return number;
        }
        return "+82" + (number.startsWith("0") ? number.substring(1) : number);
    }
}
