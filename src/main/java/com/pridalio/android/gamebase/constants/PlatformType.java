/*
 * Plain string constants with no logic; ANDROID and AOS are distinct values, so comparing against
 * one never matches the other.
 */
package com.pridalio.android.gamebase.constants;

public class PlatformType {

    public static final String TEMPORARY = "TEMPORARY";
    public static final String PERMANENT = "PERMANENT";

    public static final String ANDROID = "Android";
    public static final String AOS = "AOS";

    /**
     * Native Platform.
     */
    public static final String NATIVE = "NATIVE";
}
