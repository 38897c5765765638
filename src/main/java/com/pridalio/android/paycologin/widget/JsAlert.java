/*
 * Shows a page's alert or confirm as a native dialog whose buttons settle the page's JsResult:
 * confirm on the positive button, cancel on the negative button or when the dialog is cancelled.
 * The two factories differ only in whether a cancel button is added, and labels follow the
 * LangType, not the device language.
 */
package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;

/** A web page's alert() or confirm() as a native dialog that answers the page. */
public class JsAlert {
    private final AlertDialog dialog;

    private JsAlert(WebView view, String message, LangType langType, final JsResult result, boolean withCancel) {
        PaycoLoginAlertDialogBuilder builder = new PaycoLoginAlertDialogBuilder(view.getContext());
        // The cancel listener answers the page when the dialog is backed out of, so the JsResult
        // is settled on every route that cancels the dialog.
        builder.setMessage(message)
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(view.getContext(), langType,
                        R.string.com_pridalio_android_paycologin_confirm), (d, w) -> result.confirm())
                .setOnCancelListener(d -> result.cancel());
        if (withCancel) {
            builder.setNegativeButton(AuthLocaleUtils.getStringLocaleLang(view.getContext(), langType,
                    R.string.com_pridalio_android_paycologin_cancel), (d, w) -> result.cancel());
        }
        // show builds and displays the dialog at once, so constructing a JsAlert puts it on
        // screen; the instance is kept only for dismiss.
        dialog = builder.show();
    }

    public static JsAlert showCheckAlert(WebView view, String message, LangType langType, JsResult result) {
        return new JsAlert(view, message, langType, result, false);
    }

    public static JsAlert showConfirmAlert(WebView view, String message, LangType langType, JsResult result) {
        return new JsAlert(view, message, langType, result, true);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
