/*
 * An Intent aimed at the given activity class. Each setter stores one display option as an extra
 * under a fixed key: the URL uses WebViewActivity.EXTRA_URL and the others use plain string keys,
 * which the receiving activity must read the same way.
 */
package com.pridalio.android.gamebase.intent;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.webview.WebViewActivity;

/** Starts WebViewActivity: the page and how to show it, as extras. */
public class WebViewIntent extends Intent {
    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public void setUrl(String url) { putExtra(WebViewActivity.EXTRA_URL, url); }
    public void setOptionEnabled(boolean enabled) { putExtra("optionEnabled", enabled); }
    public void setDebugMode(boolean debugMode) { putExtra("debugMode", debugMode); }
    /**
     * This compiles only because WebProtocolHandler fits one of putExtra's overloads, such as
     * Serializable or Parcelable, so it has to keep fitting one.
     */
    public void setProtocolHandler(WebProtocolHandler handler) { putExtra("protocolHandler", handler); }
    public void setTitle(String title) { putExtra("title", title); }
    public void setPageTypeCode(String pageTypeCode) { putExtra("pageTypeCode", pageTypeCode); }
    public void setNavigationBarVisible(boolean visible) { putExtra("navigationBarVisible", visible); }
    public void setActionBarTitle(String title) { putExtra("actionBarTitle", title); }
}
