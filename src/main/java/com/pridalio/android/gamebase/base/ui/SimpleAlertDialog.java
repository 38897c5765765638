/*
 * Static helper that builds and shows an AlertDialog inside runOnUiThread, so callers may use it
 * from any thread. The one-button form delegates to the two-button form with no negative button.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** An alert with one or two buttons, shown on the UI thread. */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Activity activity, String title, String message, String positiveText,
                            DialogInterface.OnClickListener positive, String negativeText,
                            DialogInterface.OnClickListener negative, boolean cancelable) {
        activity.runOnUiThread(() -> {
            // The builder is created inside the runnable, so the activity's views are touched only
            // on the UI thread.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, positive).setCancelable(cancelable);
            // A null negativeText leaves the negative button off; the one-button overload relies
            // on this.
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negative);
            }
            builder.show();
        });
    }

    public static void show(Activity activity, String title, String message, String buttonText,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        show(activity, title, message, buttonText, listener, null, null, cancelable);
    }
}
