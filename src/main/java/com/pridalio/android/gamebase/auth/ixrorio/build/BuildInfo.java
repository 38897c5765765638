package com.pridalio.android.gamebase.auth.ixrorio.build;

/**
 * Build constants for the Ixrorio auth module; callers get these compile-time values inlined.
 */
public final class BuildInfo {

    public static final String packageName = "com.pridalio.android.gamebase.auth.ixrorio";
    public static final String buildType = "release";
    public static final boolean debugMode = false;
}
