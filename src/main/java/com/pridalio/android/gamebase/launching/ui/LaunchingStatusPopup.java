/*
 * Maps a launching status code to a reaction: closing at once, a toast, or a localized alert, with
 * onClosed called when the chosen path ends. Opening the market and showing maintenance details
 * are handed to two owned helpers, which start activities with request codes 38291 and 38292. The
 * host must forward its onActivityResult here so those helpers can finish. The recommended-update
 * popup shows itself again after the market reports back, so only its later button ends that path.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {

    public interface PopupCallback {

        /**
         * Called when closed popup.
         */
        void onClosed();
    }

    /**
     * RequiredUpdate POPUP type.
     */
    public enum RequiredUpdatePopupType {
        REQUIRED_UPDATE,
        UNREGISTERED_CLIENT_VERSION,
    }

    /**
     * MaintenancePage keeps its listener and request code between show and onActivityResult, so
     * the instance that showed it must also receive the result.
     */
    private final MarketOpener updater = new MarketOpener();
    private final MaintenancePage maintenancePage = new MaintenancePage();

    private void showUpdateRecommendedPopup(final Activity activity, final String message, final String url, final PopupCallback closeListener) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");

        // When the market flow reports back through this listener, the same popup is posted to the
        // main thread again, so the update-now button never ends the flow by itself.
        final MarketOpener.ResultListener afterAction = () ->
                new Handler(Looper.getMainLooper()).post(() -> showUpdateRecommendedPopup(activity, message, url, closeListener));

        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("launching_update_recommended_title");
        final String yesText = language.getLocalizedStringValue("launching_update_now_label");
        final String noText = language.getLocalizedStringValue("launching_update_later_label");

        SimpleAlertDialog.show(activity, title, message, yesText, (dialog, which) -> {
            Logger.d("LaunchingStatusPopup", "Clicked update now button.");
            // 38291 is also the request code used by the required-update popup's market button.
            updater.openMarket(activity, url, afterAction, 38291);
        }, noText, (dialog, which) -> {
            Logger.d("LaunchingStatusPopup", "Clicked update later button.");
            closeListener.onClosed();
        }, false);
    }

    public void handleLaunchingInfo(final Activity activity, final LaunchingInfo launchingInfo, final PopupCallback closeListener) {
        final LaunchingStatus status = launchingInfo.getStatus();
        int statusCode = status.getCode();
        // Example: 201 shows the recommended-update popup, 303 and 304 both lead to the
        // maintenance popup, and any code not listed, such as 299, falls to default.
        switch (statusCode) {
            case 200:
            case 203:
            case 204:
                closeListener.onClosed();
                break;
            case 201:
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), closeListener);
                break;
            case 202:
            case 205:
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                closeListener.onClosed();
                break;
            case 300:
                // UpdateInfo bundles the message, market URL and detail URL, because
                // showUpdateRequiredPopup is public and serves the unregistered-client-version
                // type as well.
                UpdateInfo updateInfo = UpdateInfo.from(
                        status.getMessage(),
                        launchingInfo.getMarketUrl(),
                        launchingInfo.getForceUpdateDetailUrl()
                );
                showUpdateRequiredPopup(activity, updateInfo, RequiredUpdatePopupType.REQUIRED_UPDATE, closeListener);
                break;
            case 301:
                showBlockedUserPopup(activity, status.getMessage(), closeListener);
                break;
            case 302:
                showServiceClosedPopup(activity, status.getMessage(), closeListener);
                break;
            case 303:
            case 304:
                showServiceCheckPopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), closeListener);
                break;
            case 500:
                showCommonErrorPopup(activity, statusCode, closeListener);
                break;
            default:
                // Codes not listed are split by GamebaseCore.isPlayableStatusCode: playable ones
                // continue with only a warning, and the rest get the generic error popup showing
                // the code.
                if (GamebaseCore.isPlayableStatusCode(statusCode)) {
                    Logger.w("LaunchingStatusPopup", "launchingInfo status: playable but undefined status code (" + statusCode + ")");
                    closeListener.onClosed();
                } else {
                    showCommonErrorPopup(activity, statusCode, closeListener);
                }
                break;
        }
    }

    private void showServiceClosedPopup(Activity activity, String message, PopupCallback closeListener) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("launching_service_closed_title");
        final String buttonText = language.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");

        // onClosed runs first, then this activity and those below it with the same affinity are
        // finished, so the app does not continue past this popup.
        showPopup(activity, title, message, buttonText, () -> {
            closeListener.onClosed();
            ActivityCompat.finishAffinity(activity);
        });
    }

    private void showServiceCheckPopup(final Activity activity, final String message, LaunchingMaintenanceInfo maintenanceInfo, final PopupCallback closeListener) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("launching_maintenance_title");
        final String buttonText = language.getLocalizedStringValue("common_show_detail_button");

        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");

        // The button hands over to MaintenancePage with request code 38292; this flow ends only
        // when that page reports its close through onActivityResult.
        showPopup(activity, title, message, buttonText, () -> maintenancePage.show(
                activity,
                message,
                maintenanceInfo,
                closeListener::onClosed,
                38292
        ));
    }

    /**
     * Shows message dialog for forced update or unregistered client version.
     *
     * @param activity the activity
     * @param updateInfo the update information - message, installURL and detailURL
     * @param type the required update popup type [REQUIRED_UPDATE, UNREGISTERED_CLIENT_VERSION]
     */
    public void showUpdateRequiredPopup(final Activity activity, final UpdateInfo updateInfo, final RequiredUpdatePopupType type, final PopupCallback closeListener) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_update_required_title");
        String yesText = language.getLocalizedStringValue("launching_update_now_label");

        // Unregistered client versions use their own title and button text.
        if (type.equals(RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION)) {
            title = language.getLocalizedStringValue("launching_unregistered_client_version");
            yesText = language.getLocalizedStringValue("launching_goto_store");
        }

        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + updateInfo + ")");
        // The dialog is not cancelable, so the only exits are its buttons. The market listener is
        // closeListener itself, so the flow ends when the market flow reports back.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(updateInfo.message)
                .setPositiveButton(yesText, (dialog, which) -> updater.openMarket(activity, updateInfo.installUrl, closeListener::onClosed, 38291))
                .setCancelable(false);

        // The detail button is added only when a detail URL is present; closing that web view also
        // ends the flow through closeListener.
        if (!ValidationUtil.isNullOrEmpty(updateInfo.detailUrl)) {
            final String text = language.getLocalizedStringValue("common_show_detail_button");
            builder.setNegativeButton(text, (dialog, which) -> Gamebase.WebView.showWebView(
                    activity,
                    updateInfo.detailUrl,
                    null,
                    error -> closeListener.onClosed(),
                    null,
                    null
            ));
        }

        Runnable runner = () -> builder.create().show();
        // The dialog must be created and shown on the UI thread, so calls from other threads are
        // posted to the activity's main looper.
        if (Looper.myLooper() != activity.getMainLooper()) {
            new Handler(activity.getMainLooper()).post(runner);
        } else {
            runner.run();
        }
    }

    private void showBlockedUserPopup(Activity activity, String message, PopupCallback closeListener) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("launching_blocked_user_title");
        final String buttonText = language.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
        showPopup(activity, title, message, buttonText, closeListener);
    }

    private void showCommonErrorPopup(Activity activity, int errorCode, PopupCallback closeListener) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = language.getLocalizedStringValue("common_error_label");
        final String buttonText = language.getLocalizedStringValue("common_ok_button");

        String text = language.getLocalizedStringValue("common_unknown_error_message");
        // The status code is appended to the localized message; for example, status 500 gives the
        // unknown-error text followed by "(500)".
        text += "(" + errorCode + ")";

        Logger.d("LaunchingStatusPopup", "showCommonErrorPopup(\"" + text + "\")");
        showPopup(activity, title, text, buttonText, closeListener);
    }

    private static void showPopup(final Activity activity, final String title, final String message, final String positiveButtonText, final PopupCallback closeListener) {
        // A single-button dialog; pressing the button calls closeListener.
        SimpleAlertDialog.show(activity, title, message, positiveButtonText, (d, w) -> closeListener.onClosed(), false);
    }

    /**
     * Every result goes to both helpers; MaintenancePage ignores request codes other than the one
     * it was shown with.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        updater.onActivityResult(requestCode, resultCode, data);
        maintenancePage.onActivityResult(requestCode, resultCode, data);
    }
}
