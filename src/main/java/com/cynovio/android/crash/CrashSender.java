/*
 * Receives each finished crash report so it can be delivered.
 */
package com.cynovio.android.crash;

public interface CrashSender {
    void sendReport(CrashReport report);
}
