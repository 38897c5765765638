package com.cynovio.android.util;

public class TextUtil {

    public static String emptyStringIfNull(final String text) {
        if (text != null) {
            return text;
        }

        return "";
    }

    public static boolean isEmpty(final String text) {
        return text == null || text.isEmpty();
    }
}
