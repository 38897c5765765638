/*
 * Static reads of the app's package name, display label and version name from the given context.
 * getVersionName returns null when the package manager can't find the app's own package, and
 * getLabel gives the label's text form.
 */
package com.cynovio.android.application;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
