/*
 * Builds the displayed version string, adding an "-a" suffix for the ALPHA server type.
 */
package com.pridalio.android.hangameid.util

import com.pridalio.android.hangameid.ServerType

/**
 * EasyLoginVersion fomatter
 *
 */
internal fun formatVersion(serverType: ServerType, sdkVersion: String): String {
    // For example ALPHA with "1.2.0" gives "1.2.0-a".
    return if (serverType === ServerType.ALPHA) {
        "$sdkVersion-a"
    } else sdkVersion
}
