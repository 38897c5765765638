/*
 * Release build constants for the core Gamebase package, inlined into callers at compile time.
 */
package com.pridalio.android.gamebase.build;

public final class BuildInfo {

    public static final String packageName = "com.pridalio.android.gamebase";
    public static final String buildType = "release";
    public static final boolean debugMode = false;
}
