/*
 * Reports the device's default locale country and language, read at call time.
 */
package com.cynovio.android.util;

import java.util.Locale;

public class LocaleUtil {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
