/*
 * Chooses the phone-number permission for the running API level, checks grants for this process,
 * and asks the platform only for the permissions of a Request that are not yet granted.
 */
package com.pridalio.android.paycologin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static String getPhoneNumberPermission(Context context) {
        // API 26 and later get READ_PHONE_NUMBERS; older levels get READ_PHONE_STATE.
        return Build.VERSION.SDK_INT >= 26 ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks this app's own process by its pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the platform (not androidx, whose codes are 16 bits) for the missing ones; true when it asked. */
    public static boolean requestPermissionsIfPermissionsAbsent(Activity activity, Request request) {
        List<String> absent = new ArrayList<>();
        for (String permission : request.permissions) {
            if (!hasPermission(activity, permission)) absent.add(permission);
        }
        // False when nothing is missing or below API 23, where no runtime request exists; with two
        // permissions of which one is granted, only the other is requested.
        if (absent.isEmpty() || Build.VERSION.SDK_INT < 23) return false;
        activity.requestPermissions(absent.toArray(new String[0]), request.requestCode);
        return true;
    }

    public static class Request {
        /**
         * Package-private and read only by requestPermissionsIfPermissionsAbsent.
         */
        final int requestCode;
        final String[] permissions;

        public Request(int requestCode, String... permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }
    }
}
