package com.cynovio.android.unity.logger;

import com.cynovio.android.logger.settings.LoggerSettings;

public class InstanceLoggerSettingsSelector {
    /** The setting named "Crash" also reports crashes; any other only sends logs. */
    public static LoggerSettings getSettings(String name) {
        return new LoggerSettings("Crash".equalsIgnoreCase(name));
    }
}
