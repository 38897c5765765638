package com.pridalio.android.gamebase.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;

/**
 * Opens the device browser, and shows one in-app web view at a time ({@link WebViewActivity}):
 * a page that navigates to one of the view's schemes sends that URL as an event, and
 * gamebase://dismiss closes the view. The close callback runs once, when the view is gone, or with
 * 7004 when a new view replaces it; a surface's view (contact, game notice, terms, community) is
 * refused with the surface's code while another view is open.
 */
public class WebViewManager {
    private static final String TAG = "WebViewManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.webview.WebViewManager";
    /** Closes the web view from its page. */
    public static final String DISMISS_SCHEME = "gamebase://dismiss";

    private GamebaseCallback onCloseCallback;
    private List<String> schemeList;
    private GamebaseDataCallback<String> onEvent;
    private WebViewActivity current;
    private boolean open;

    public void openWebBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "openWebBrowser() : no browser for " + url);
        }
    }

    /** The popup configuration and back action are the plain view's: GO_BACK_OR_CLOSE is its only action. */
    public void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                            WebViewPopupConfiguration popupConfig, BackPressAction backPressAction,
                            GamebaseCallback onCloseCallback, List<String> schemeList,
                            GamebaseDataCallback<String> onEvent) {
        if (!isSupportedScheme(url)) {
            Logger.w(TAG, "showWebView() : invalid url " + url);
            if (onCloseCallback != null) {
                onCloseCallback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        GamebaseError.WEBVIEW_INVALID_URL, "showWebView() : invalid url " + url));
            }
            return;
        }
        GamebaseCallback replaced = this.onCloseCallback;
        closeWebView(activity);
        current = null;
        open = true;
        this.onCloseCallback = onCloseCallback;
        this.schemeList = schemeList;
        this.onEvent = onEvent;
        if (replaced != null) {
            replaced.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE));
        }
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url)
                .putExtra(WebViewActivity.EXTRA_CONFIGURATION, configuration));
    }

    /** A surface's view: while another view is open, the caller gets duplicatedViewCode. */
    public void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                            int duplicatedViewCode, GamebaseCallback onCloseCallback, List<String> schemeList,
                            GamebaseDataCallback<String> onEvent) {
        if (open) {
            if (onCloseCallback != null) {
                onCloseCallback.onCallback(GamebaseError.newError(DOMAIN, duplicatedViewCode));
            }
            return;
        }
        showWebView(activity, url, configuration, null, BackPressAction.GO_BACK_OR_CLOSE, onCloseCallback, schemeList, onEvent);
    }

    public void closeWebView(Activity activity) {
        if (current != null) {
            current.finish();
        }
    }

    /** http, https and file pages load in the web view. */
    public boolean isSupportedScheme(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /** Gives the view this manager's client, then loads url. */
    @SuppressLint("SetJavaScriptEnabled")
    public void bindWebView(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new SchemeClient());
        webView.loadUrl(url);
    }

    void onCreated(WebViewActivity activity) {
        closeWebView(activity);
        current = activity;
    }

    /** The view is gone: the close callback runs once. */
    void onDestroyed(WebViewActivity activity) {
        if (current != activity) {
            return;
        }
        current = null;
        open = false;
        GamebaseCallback callback = onCloseCallback;
        onCloseCallback = null;
        schemeList = null;
        onEvent = null;
        if (callback != null) {
            callback.onCallback(null);
        }
    }

    private class SchemeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(DISMISS_SCHEME)) {
                closeWebView(current);
                return true;
            }
            if (schemeList != null) {
                for (String scheme : schemeList) {
                    if (url.startsWith(scheme)) {
                        if (onEvent != null) {
                            onEvent.onCallback(url, null);
                        }
                        return true;
                    }
                }
            }
            return !isSupportedScheme(url);
        }
    }
}
