package com.cynovio.android.push.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** An ISO 8601 time with offset ("2024-01-02T03:04:05.000+09:00" or "...Z"), or null. */
    public static Date dateFromIso8601String(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
