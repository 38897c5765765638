/*
 * Opens a URL with an ACTION_VIEW intent for result and reports back through a listener when the
 * opened screen returns or the launch fails. openMarket stores the listener and request code that
 * a later onActivityResult call compares against, so the host activity must forward its results
 * here. close fires the listener and then clears it, so it runs at most once per open.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

final class MarketOpener {
    private int requestCode;
    private ResultListener listener;

    public interface ResultListener {
        void onClosed();
    }

    void openMarket(Activity activity, String url, ResultListener listener, int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + url + ")");

        // Stored before launching, because the catch paths call close right away and need the
        // listener to be set.
        this.listener = listener;
        this.requestCode = requestCode;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // startActivityForResult routes the return to onActivityResult under this request
            // code.
            activity.startActivityForResult(intent, this.requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + url + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");
            // When no app handles the intent, the user sees a localized toast; other failures
            // close without any message.
            showMarketNotFoundMessage(activity);
            close();
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + url + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            close();
        }
    }

    public void showMarketNotFoundMessage(Activity activity) {
        String message = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("android_launching_market_app_not_exist_message");
        Gamebase.Util.showToast(activity, message, Toast.LENGTH_LONG);
    }

    private void close() {
        Logger.d("MarketOpener", "Closed");

        // Clearing the listener turns a second close, such as a later matching result after a
        // failed launch, into a no-op.
        if (listener != null) {
            listener.onClosed();
            listener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; the result code and data are only logged
        // and do not change what the listener is told.
        if (requestCode == this.requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            close();
        }
    }
}
