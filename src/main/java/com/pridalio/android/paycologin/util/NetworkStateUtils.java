/*
 * Reports whether an active network is connected, and shows a single non-cancelable alert saying
 * the network is unavailable. The shown flag and the weak reference to the hosting activity are
 * static, so every call in the process shares them. showMsgNetworkAvailable expects the UI thread,
 * as its first check states.
 */
package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;

public class NetworkStateUtils {
    private static final String TAG = "NetworkStateUtils";

    public static boolean isDataConnected(Context context) {
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No connectivity service, no active network or an exception all count as not
            // connected.
            if (cManager != null && cManager.getActiveNetworkInfo() != null) {
                return cManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Process-wide flag that keeps at most one network alert open. The confirm button clears it,
     * and so does a later call once the activity that hosted the alert is finishing or recreated.
     */
    static boolean shown = false;
    /**
     * Held weakly so a stored host does not keep a finished activity alive. It stays null when the
     * alert came from a non-activity context.
     */
    private static WeakReference<Activity> shownHost;
    public static void showMsgNetworkAvailable(final Context context) {
        Validate.runningOnUiThread("This method must be called from UI Thread.");

        // Also clears the flag when the host activity has been garbage-collected. With a
        // non-activity context shownHost is null, so only the confirm button can clear the flag.
        if (shown && shownHost != null) {
            Activity host = shownHost.get();
            if (host == null || host.isFinishing() || host.isChangingConfigurations()) shown = false;
        }
        if (shown || context == null) return;
        // A finishing activity gets no dialog and leaves the flag unset.
        if ((context instanceof Activity && ((Activity) context).isFinishing())) return;

        shown = true;
        shownHost = context instanceof Activity ? new WeakReference<Activity>((Activity) context) : null;
        PaycoLoginAlertDialogBuilder alertDialogBuilder = new PaycoLoginAlertDialogBuilder(context);

        // Because the dialog is not cancelable, the confirm button is the only user-facing way to
        // dismiss it, which is why it clears the flag.
        alertDialogBuilder.setMessage(
                AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_network_state_not_available))
                .setCancelable(false)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_confirm), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cleared first, so the early return for a finishing activity still leaves
                        // the flag reset.
                        shown = false;
                        if (context instanceof Activity) {
                            Activity activity = (Activity)context;
                            if (activity.isFinishing()) {
                                return;
                            }
                        }

                    }
                });

        alertDialogBuilder.show();

    }

}
