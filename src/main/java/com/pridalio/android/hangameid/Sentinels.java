package com.pridalio.android.hangameid;

/**
 * Represents values that have special meaning in this library.
 *
 */
public class Sentinels {
    /**
     * -1 marks an int that was never set, so use it only where -1 cannot be a real value.
     */
    public static final int NOT_SET = -1;
}
