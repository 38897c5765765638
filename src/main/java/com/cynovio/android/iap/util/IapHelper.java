/*
 * Converts micro-units to a float price: 1990000 becomes about 1.99.
 */
package com.cynovio.android.iap.util;

public class IapHelper {
    public static float priceFloatValueOfMicros(long micros) {
        return micros / 1_000_000f;
    }
}
