/*
 * Returns the ID of the device's default time zone, read at call time.
 */
package com.cynovio.android.util;

import java.util.TimeZone;

public class TimeZoneUtil {
    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
