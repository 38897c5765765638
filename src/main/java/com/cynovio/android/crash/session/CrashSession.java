/*
 * Tells whether a session is active and gives its id; CynoVio implements it.
 */
package com.cynovio.android.crash.session;

public interface CrashSession {
    boolean isActive();

    String getSessionId();
}
