package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.build.AgeSignalCheckWrapper;
import com.pridalio.android.gamebase.build.ObserverManager;
import com.pridalio.android.gamebase.intent.WebViewIntent;
import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.build.LanguageWrapper;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The Gamebase API that the game calls: static members, grouped by feature in nested classes.
 */
public class Gamebase {
    private static final String TAG = "Gamebase";

    /** Results of activities that no registered launcher took. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Connects to the gateway and fetches the launching info; every other API needs this first.
     * The callback gets the launching info, or the error (3 for a missing app id).
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static boolean isSuccess(GamebaseException exception) {
        return GamebaseError.isSuccess(exception);
    }

    public static boolean isDebugMode() {
        return DebugModeStaticWrapper.isDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        DebugModeStaticWrapper.setDebugMode(debugMode);
    }

    /** The observer hears network, heartbeat and launching changes. */
    public static void addObserver(Observer observer) {
        ObserverManager.INSTANCE.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void removeAllObservers() {
        ObserverManager.INSTANCE.clearObservers();
    }

    /** Null before initialize. */
    public static String getDisplayLanguageCode() {
        return LanguageWrapper.getDisplayLanguageCode();
    }

    /** The language of the SDK's texts; ignored before initialize. */
    public static void setDisplayLanguageCode(String displayLanguageCode) {
        LanguageWrapper.setDisplayLanguageCode(displayLanguageCode);
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseCore.getInstance().getLaunchingInfo();
        }
    }

    public static class WebView {
        /** Shows url in the in-app web view; onCloseCallback hears when it closes. */
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback onCloseCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> onEvent) {
            WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
            intent.setUrl(url);
            GamebaseCore.getInstance().startActivityForResult(activity, intent, onCloseCallback);
        }
    }

    public static class Analytics {
        public static void setGameUserData(GameUserData gameUserData) {
            AnalyticsStaticWrapper.setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            AnalyticsStaticWrapper.traceLevelUp(levelUpData);
        }
    }

    public static class Util {
        /** Shows a toast on the UI thread; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
        public static void showToast(Activity activity, String message, int duration) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }

        public static void showAlert(Activity activity, String title, String message) {
            showAlert(activity, title, message, null);
        }

        /** Shows an alert with one button on the UI thread; the listener hears the button. */
        public static void showAlert(Activity activity, String title, String message,
                                     DialogInterface.OnClickListener listener) {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show());
        }
    }

    public static class AgeSignals {
        public static void checkAgeSignals(Context context, GamebaseAgeSignalsRequest request,
                                           GamebaseDataCallback<GamebaseAgeSignalsResult> callback) {
            AgeSignalCheckWrapper.checkAgeSignals(context, request, callback);
        }
    }
}
