/*
 * Gives a new random version 4 UUID as its 36-character hyphenated text.
 */
package com.pridalio.android.gamebase.util;

import java.util.UUID;

public class UuidUtil {
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
