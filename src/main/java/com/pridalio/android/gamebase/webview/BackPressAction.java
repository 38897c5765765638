package com.pridalio.android.gamebase.webview;

/** What the Back key does in the web view. */
public enum BackPressAction {
    /** Back in the page's history; closes the view at its first page. */
    GO_BACK_OR_CLOSE
}
