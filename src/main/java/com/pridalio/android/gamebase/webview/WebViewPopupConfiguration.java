package com.pridalio.android.gamebase.webview;

/** Settings of the WebPopup template; no caller sets one yet, so the plain web view is shown. */
public class WebViewPopupConfiguration {
}
