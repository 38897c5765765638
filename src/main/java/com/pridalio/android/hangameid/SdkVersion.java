package com.pridalio.android.hangameid;

/**
 * Represents the SDK version.
 *
 */
public class SdkVersion {
    /**
     * Must stay equal to AppBuildInfo.VERSION_NAME.
     */
    public static final String VERSION = "1.17.4";
}
