package com.ixrorio.android.id.unity;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixrorio.android.id.unity";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
