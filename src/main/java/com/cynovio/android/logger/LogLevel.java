/*
 * Log severities; Logger sends the chosen one by its enum name.
 */
package com.cynovio.android.logger;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
