/*
 * Shows a launching alert notice as a dialog. When the notice has a URL, a detail button opens it
 * in a web view started for a result. The host activity must pass its results to
 * handleActivityResult, which shows the same dialog again from the stored activity, notice and
 * callback. Closing the dialog clears that state and runs the callback once.
 */
package com.pridalio.android.gamebase.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingAlertNotice;
import com.pridalio.android.gamebase.intent.WebViewIntent;
import com.pridalio.android.gamebase.webview.WebViewActivity;

public final class AlertNoticePopup {

    /**
     * Marks this popup's web-view result so that handleActivityResult can tell it apart; results
     * with any other request code are ignored.
     */
    private static final int REQUEST_CODE_ALERT_NOTICE_POPUP = 38294;

    public interface CloseCallback {
        void onClose();
    }

    /**
     * These three fields are held between show and onClosed so the dialog can be rebuilt after the
     * web view returns; null means no popup is pending.
     */
    private Activity activity = null;
    private LaunchingAlertNotice noticeInfo = null;
    private CloseCallback closeCallback = null;

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALERT_NOTICE_POPUP) {
            Logger.d("AlertNoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            // If the state was already cleared, the popup is not shown again, but onClosed still
            // runs any callback that remains.
            if ((activity != null) && (noticeInfo != null)) {
                // 웹뷰가 닫힌 뒤 팝업을 다시 표시
                show(activity, noticeInfo, closeCallback);
            } else {
                Logger.w("AlertNoticePopup", "mActivity == null || mNoticeInfo == null");

                onClosed();
            }
        }
    }

    /**
     * Resets the stored state and runs the callback at most once, nulling it so that a later
     * result or a second close cannot fire it again.
     */
    private void onClosed() {
        Logger.d("AlertNoticePopup", "onClosed");

        activity = null;
        noticeInfo = null;

        if (closeCallback != null) {
            closeCallback.onClose();
            closeCallback = null;
        }
    }

    /**
     * Stores its arguments for a later re-show; noticeInfo must be non-null because its URL is
     * read immediately.
     */
    public void show(final Activity activity, final LaunchingAlertNotice noticeInfo, final CloseCallback closeCallback) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.closeCallback = closeCallback;

        final DialogInterface.OnClickListener closeListener = (dialog, which) -> onClosed();

        String url = noticeInfo.getUrl();

        // A non-empty URL gets a dialog with detail and close buttons; a null or empty URL gets a
        // close button only.
        if (!TextUtils.isEmpty(url) == true) {
            String okBtnStr = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");

            DialogInterface.OnClickListener okListener = (dialog, which) -> {
                WebViewIntent webViewIntent = new WebViewIntent(activity, WebViewActivity.class);
                webViewIntent.setUrl(url);
                webViewIntent.setOptionEnabled(false);
                webViewIntent.setDebugMode(Gamebase.isDebugMode());

                // The result comes back through the host activity, and handleActivityResult then
                // shows the popup again, so onClosed is not called on this path.
                activity.startActivityForResult(webViewIntent, REQUEST_CODE_ALERT_NOTICE_POPUP);
            };

            String cancelBtnStr = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), okBtnStr, okListener, cancelBtnStr, closeListener, false);
        } else {
            final String closeBtnStr = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), closeBtnStr, closeListener, false);
        }
    }
}
