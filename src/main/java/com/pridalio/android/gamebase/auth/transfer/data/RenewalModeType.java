/*
 * Whether a renewal lets the server choose the new values (AUTO) or takes them from the user
 * (MANUAL).
 */
package com.pridalio.android.gamebase.auth.transfer.data;

public enum RenewalModeType {
    AUTO, MANUAL
}
