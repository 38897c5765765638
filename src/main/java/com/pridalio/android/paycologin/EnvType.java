/*
 * Names three environments, REAL, ALPHA and DEMO, with no attached data.
 */
package com.pridalio.android.paycologin;

public enum EnvType {
    REAL, ALPHA, DEMO
}
