/*
 * Release build constants for the Payco auth module, inlined into callers at compile time.
 */
package com.pridalio.android.gamebase.auth.payco.build;

public final class BuildInfo {

    public static final String packageName = "com.pridalio.android.gamebase.auth.payco";
    public static final String buildType = "release";
    public static final boolean debugMode = false;
}
