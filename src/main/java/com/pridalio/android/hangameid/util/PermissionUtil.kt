/*
 * Picks the phone permission that fits both the app's target SDK and the device's SDK level, and
 * checks grants for the current process. It asks a fragment to request permissions only when at
 * least one is missing. requestIfNeeded returns true only when it actually started a request.
 */
package com.pridalio.android.hangameid.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import androidx.fragment.app.Fragment

class PermissionUtil {

    companion object PermissionHelper {
        @JvmStatic
        fun getPhoneStatePermission(context: Context): String {

            // READ_PHONE_NUMBERS is chosen only when both the target SDK and the running device
            // are R or later. An app targeting R on an older device still gets READ_PHONE_STATE.
            val isTargetSdk30 = context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R

            return if (isTargetSdk30 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ) {
                Manifest.permission.READ_PHONE_NUMBERS
            } else {
                Manifest.permission.READ_PHONE_STATE
            }
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean {
            // The check uses this process's own pid and uid, so the answer describes the calling
            // app.
            val result = context.checkPermission(
                permission,
                Process.myPid(),
                Process.myUid()
            )
            return result == PackageManager.PERMISSION_GRANTED
        }

        private fun hasAllPermissions(
            context: Context,
            vararg permissions: String
        ): Boolean {
            // An empty permission list counts as all granted, so requestIfNeeded then returns
            // false without making a request.
            for (permission in permissions) {
                if (!hasPermission(context, permission)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun requestIfNeeded(fragment: Fragment, requestCode: Int, vararg permissions: String): Boolean {

            // A fragment with no activity returns false, just as when nothing is missing, so
            // callers cannot tell these two cases apart.
            val context = fragment.activity ?: return false

            return if (!hasAllPermissions(context, *permissions)) {
                // Every given permission is passed, including ones already granted. The result
                // arrives through the fragment's permission callback with this request code.
                fragment.requestPermissions(permissions, requestCode)
                true

            } else {
                false
            }
        }
    }
}
