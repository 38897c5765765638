/*
 * Static wrapper that passes the activity, message and duration straight to
 * Gamebase.Util.showToast.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;

/** A toast on the UI thread. */
public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(Activity activity, String message, int duration) {
        Gamebase.Util.showToast(activity, message, duration);
    }
}
