/*
 * Supplies extra key-value fields for the app to attach to crash reports.
 */
package com.cynovio.android.crash;

import java.util.Map;

public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}
