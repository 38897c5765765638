/*
 * Tests whether a package is installed and builds an intent that opens its store listing.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // The absent-package exception becomes false; the returned info itself is ignored.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent createMarketIntent(String packageName) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
