package com.pridalio.android.gamebase.plugin.communicator;

import android.graphics.Color;

/**
 * A colour as the engine sends it: red, green, blue and alpha from 0 to 1.
 */
public class FloatColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public int convert() {
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }
}
