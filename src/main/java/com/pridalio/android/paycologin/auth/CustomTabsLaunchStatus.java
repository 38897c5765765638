/*
 * Holds the Custom Tab state of a login and caches, in one static field, the package of a browser
 * that offers Custom Tabs. initializeUsableStatus must run first; until then both lookups report
 * no browser.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** Where the Custom Tab of a login stands, and which installed browser can show one. */
public enum CustomTabsLaunchStatus {
    DEFAULT, LAUNCHED, LAUNCH_FINISHED;

    private static String targetPackageName;

    public static void initializeUsableStatus(Context context) {
        // Reset first, so a browser uninstalled since the last scan is not reported.
        targetPackageName = null;
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        // The first browser in the package manager's order that also resolves the Custom Tabs
        // service wins.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(browse, 0)) {
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService")
                    .setPackage(info.activityInfo.packageName);
            if (context.getPackageManager().resolveService(service, 0) != null) {
                targetPackageName = info.activityInfo.packageName;
                return;
            }
        }
    }

    public static boolean isCustomTabsUsable(Context context) {
        return targetPackageName != null;
    }

    public static String getCustomTabsTargetPackageName(Context context) {
        return targetPackageName;
    }
}
