package com.cynovio.android.util;

/**
 * Takes the SDK's hidden host strings. They are not decoded here: every server of the SDK is
 * reached through a forced-URL setting (LaunchingConfig, LoggerConfig), so no host comes out.
 */
public class StringMerger {
    public static String mergeStrings(String first, String second) {
        return null;
    }
}
