/*
 * Shows one shared, non-cancelable loading dialog and hides it again, keeping the dialog and two
 * flags in static fields. The show work is posted to the UI thread. A sequence number captured
 * before posting lets a later hideProcessingDialog cancel a show that has not yet run.
 */
package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;

public class ProgressDialogHelper {
    private static final String TAG = "ProgressDialogHelper";

    private static ProgressDialog mProgressDialog = null;
    private static boolean isRequested = false;
    private static volatile int requestSeq = 0;

    public static void showProcessingDialog(final Activity activity) {
        // Example: show captures 4, then hide raises requestSeq to 5 before the posted code runs,
        // so the check below sees 4 != 5 and shows nothing.
        final int seq = requestSeq;
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity == null || activity.getWindow() == null || isRequested || seq != requestSeq) {
                        return;
                    }

                    Activity parentActivity = activity;

                    mProgressDialog = new ProgressDialog(activity, 3);
                    mProgressDialog.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_loading_msg));
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    // Set only after show succeeds, so a second show while one is visible returns
                    // at the check above until hide resets it.
                    isRequested = true;
                } catch (Exception e) {
                    isRequested = false;
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void hideProcessingDialog() {
        requestSeq++;
        isRequested = false;
        try{
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }
}
