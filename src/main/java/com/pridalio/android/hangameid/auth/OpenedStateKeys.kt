package com.pridalio.android.hangameid.auth

/**
 * Constants for OpenedStateViewModel.
 */
private object OpenedStateKeys {
    /**
     * Must equal the literal key OpenedStateViewModel reads and writes.
     */
    const val OPENED_KEY = "opened"
}
