/*
 * Wraps PackageManager and Resources lookups so callers use one signature on every Android
 * version. On API 33 and above, the int flags are wrapped in the typed flag objects; below that,
 * the deprecated int overloads are called.
 */
package com.pridalio.android.gamebase.util2

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.os.Build

/**
 * A missing package throws NameNotFoundException from either branch, and the exception is declared
 * here rather than caught.
 */
@Throws(PackageManager.NameNotFoundException::class, UnsupportedOperationException::class)
internal fun PackageManager.getApplicationInfoCompat(
    packageName: String,
    flags: Int = 0
): ApplicationInfo {
    // API 33 is the same level as TIRAMISU in getProviderInfoCompat. The flags are widened to Long
    // because the typed flag objects are built from a long.
    return if (Build.VERSION.SDK_INT >= 33) {
        getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(flags.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, flags)
    }
}

@Throws(PackageManager.NameNotFoundException::class, UnsupportedOperationException::class)
internal fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int
): PackageInfo {
    return if (Build.VERSION.SDK_INT >= 33) {
        getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
}

/**
 * Calls the theme-aware getColor directly, without the version branch the PackageManager wrappers
 * use.
 */
internal fun Resources.getColorCompat(id: Int, theme: Resources.Theme?): Int {
    return this.getColor(id, theme)
}

@Throws(PackageManager.NameNotFoundException::class, UnsupportedOperationException::class)
internal fun PackageManager.getProviderInfoCompat(
    componentName: ComponentName,
    flags: Int,
): ProviderInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.getProviderInfo(
            componentName,
            PackageManager.ComponentInfoFlags.of(flags.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        this.getProviderInfo(componentName, flags)
    }
}
