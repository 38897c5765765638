package com.pridalio.android.hangameid;

/**
 * 3rd party login verification token type field value
 *
 */
public enum TokenType {
    /**
     * Declaration order fixes ordinal(), so add new types at the end rather than reordering.
     */
    OPEN_ID_TOKEN,
    ACCESS_TOKEN,
}
