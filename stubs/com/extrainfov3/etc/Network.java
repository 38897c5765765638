package com.extrainfov3.etc;

import android.content.Context;

import com.milevo.appguard.AppGuard;

/** Stand-in for AppGuard's version-report back end, which can't be had: it never answers with a result. */
public class Network {
    public static void start(Context context, String value, AppGuard.VersionInformation listener) {
        listener.onComplete(null);
    }
}
