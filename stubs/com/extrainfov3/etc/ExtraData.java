package com.extrainfov3.etc;

import android.content.Context;
import android.os.Build;

import com.milevo.appguard.AppGuard;

/** Stand-in for AppGuard's device-info collector: hands over the device's maker, model and OS release. */
public class ExtraData {
    public static void collect(Context context, AppGuard.IOnLoadInformation listener) {
        listener.onComplete(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
    }
}
