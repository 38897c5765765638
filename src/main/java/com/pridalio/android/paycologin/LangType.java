/*
 * Maps the two supported languages to a short code and a server locale code, and picks one from
 * any language code string.
 */
package com.pridalio.android.paycologin;

import java.util.Locale;

public enum LangType {
    KOREAN("ko", "ko_KR"),
    ENGLISH("en", "en_US");

    private final String code;
    private final String serverCode;

    LangType(String code, String serverCode) {
        this.code = code;
        this.serverCode = serverCode;
    }

    public String getCode() {
        return code;
    }

    public String getServerCode() {
        return serverCode;
    }

    public Locale getLocale() {
        // Builds a language-only Locale with no country, e.g. language "ko" for KOREAN.
        return new Locale(code);
    }

    /** Korean for a "ko" language code, English for any other. */
    public static LangType getLangType(String languageCode) {
        // Null, "en" or "ja" all yield ENGLISH, while "KO_kr" yields KOREAN after lowercasing.
        return languageCode != null && languageCode.toLowerCase(Locale.ROOT).startsWith("ko") ? KOREAN : ENGLISH;
    }
}
