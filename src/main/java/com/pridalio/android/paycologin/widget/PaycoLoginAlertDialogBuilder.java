package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;

/** The SDK's alert dialogs: the platform builder on the device's default light theme. */
public class PaycoLoginAlertDialogBuilder extends AlertDialog.Builder {
    public PaycoLoginAlertDialogBuilder(Context context) {
        super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }
}
