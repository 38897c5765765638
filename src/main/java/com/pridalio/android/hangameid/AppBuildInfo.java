/*
 * Compile-time build constants for this library: application id, release build type with debugging
 * off, and version name.
 */
package com.pridalio.android.hangameid;

/**
 * App-related information.
 *
 */
public final class AppBuildInfo {
    public static final String APPLICATION_ID = "com.pridalio.android.hangameid";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.17.4";

}
