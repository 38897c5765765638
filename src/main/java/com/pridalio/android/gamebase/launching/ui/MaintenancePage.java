/*
 * Decides how to present maintenance details. show stores the listener and request code, then
 * opens either the maintenance URL in an external viewer or WebViewActivity with a detail page.
 * That page gets a protocol handler serving the maintenance data. The detail page comes from
 * manifest metadata first, then a bundled asset override, then the default bundled page. Both
 * paths start an activity for a result, which is matched against the stored code.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.webprotocol.MaintenanceData;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.intent.WebViewIntent;
import com.pridalio.android.gamebase.util2.AndroidExtensionsKt;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows maintenance details either in an external viewer or in the in-app web view, and reports
 * the close once through onActivityResult.
 */
final class MaintenancePage {

    public interface CloseListener {

        void onClosed();
    }

    private CloseListener closeListener;
    private int requestCode;

    public void show(final Activity activity, final String message, LaunchingMaintenanceInfo maintenanceInfo, final CloseListener closeListener, final int requestCode) {
        Logger.d("MaintenancePage", "show()");

        String url = maintenanceInfo.getUrl();

        Logger.i("MaintenancePage", "url: " + url);

        // These are stored before any activity starts because onActivityResult compares against
        // this code and notifyClosed uses this listener; a second show replaces both.
        this.closeListener = closeListener;
        this.requestCode = requestCode;

        final String pageTypeCode = maintenanceInfo.getPageTypeCode();

        // Case is ignored, so "url" or "Url_Param" also take the external path; every other page
        // type uses the in-app web view.
        if (pageTypeCode.equalsIgnoreCase("URL")
                || pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showExternalView(activity, url);
            return;
        }

        final MaintenanceDetail maintenanceDetail = new MaintenanceDetail(activity);

        final String detailUrl;
        // Example: with no metadata URL and no Gamebase/gamebase-maintenance.html in assets, the
        // default bundled page is loaded.
        if (maintenanceDetail.hasDetailUrl()) {
            detailUrl = maintenanceDetail.getDetailUrl();
        } else if (assetExists(activity.getApplicationContext(), "Gamebase/gamebase-maintenance.html", false)) {
            detailUrl = "file:///android_asset/Gamebase/gamebase-maintenance.html";
        } else {
            detailUrl = "file:///android_asset/Gamebase/html/maintenance/default-gamebase-maintenance.html";
        }

        showWebView(activity, message, detailUrl, maintenanceInfo);
    }

    private boolean assetExists(Context context, String assetPath, boolean enablePrintStackTrace) {
        boolean isExists = false;
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        try {
            // Existence is tested by opening the asset; a missing file throws IOException and
            // leaves the result false, and any opened stream is closed in finally.
            inputStream = assetManager.open(assetPath);
            if (inputStream != null) {
                isExists = true;
            }
        } catch (IOException e) {
            if (enablePrintStackTrace) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    if (enablePrintStackTrace) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isExists;
    }

    private void showExternalView(final Activity activity, final String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");

        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        // Started for a result so that returning from the viewer reaches onActivityResult and
        // closes the flow.
        activity.startActivityForResult(i, requestCode);
    }

    private void showWebView(final Activity activity, final String message, final String assetName, LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d("MaintenancePage", "showDetailWebView()");

        final MaintenanceData maintenanceData = new MaintenanceData(
                message,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(),
                maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode(),
                maintenanceInfo.isHideDate()
        );
        final WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // The page can ask for the maintenance data through the gamebase getMaintenanceInfo
        // protocol, and maintenanceData is the answer.
        protocolHandler.setProtocol("gamebase", "getMaintenanceInfo", maintenanceData);

        // The page title uses the maintenance message, while the action bar shows the localized
        // maintenance title.
        final String title = maintenanceInfo.getMessage();
        final String actionbarTitle = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title");
        final WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setProtocolHandler(protocolHandler);
        intent.setUrl(assetName);
        intent.setTitle(title);
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setNavigationBarVisible(false);
        intent.setActionBarTitle(actionbarTitle);
        intent.setDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode != this.requestCode) {
            return;
        }
        Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
        notifyClosed();
    }

    private void notifyClosed() {
        Logger.d("MaintenancePage", "Closed popup");
        // Clearing the listener after the call turns later results into a no-op, so onClosed fires
        // at most once per show.
        if (closeListener != null) {
            closeListener.onClosed();
            closeListener = null;
        }
    }

    private static class MaintenanceDetail {

        private String detailUrl;

        public MaintenanceDetail(Context context) {

            try {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    final String packageName = context.getPackageName();
                    // A manifest metadata entry com.gamebase.maintenance.detail.url supplies a
                    // custom detail page; if it is absent or the package lookup fails, detailUrl
                    // stays null.
                    final ApplicationInfo applicationInfo = AndroidExtensionsKt.getApplicationInfoCompat(packageManager, packageName, PackageManager.GET_META_DATA);
                    final Bundle bundle = applicationInfo.metaData;
                    if (bundle != null) {
                        detailUrl = bundle.getString("com.gamebase.maintenance.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public boolean hasDetailUrl() {
            // An empty string counts as absent, the same as null.
            return !TextUtils.isEmpty(detailUrl);
        }
    }
}
