package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

import kotlin.jvm.JvmStatic

internal class GamebaseCoreWebViewStaticWrapper {
    companion object {
        /**
         * Opens the given URL in a web browser.
         *
         * @param activity Activity
         * @param url Target URL
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        fun openWebBrowser(activity: Activity?, url: String?) {
            // This method has no callback, so a null url or activity is reported only as a warning
            // and the call does nothing. The url is checked first.
            if (url == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : url should not be null!")
                return
            }
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "openWebBrowser() : activity should not be null!")
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            GamebaseCore.getInstance().getWebViewManager().openWebBrowser(activity, url)
        }

        /**
         * Shows the WebView using the web URL with [BackPressAction.GO_BACK_OR_CLOSE].
         *
         * @param activity Activity
         * @param url Web URL
         * @param configuration Configuration of WebView
         * @param onCloseCallback Callback to call when closing WebView
         * @param schemeList Schemes handled by the WebView
         * @param onEvent Callback to receive scheme events
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            onEvent: GamebaseDataCallback<String>? = null
        ) {
            // This fills in GO_BACK_OR_CLOSE explicitly so the call resolves to the overload that
            // takes a BackPressAction.
            showWebView(
                activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE,
                onCloseCallback, schemeList, onEvent
            )
        }

        /**
         * Shows the WebView using the web URL, without a WebPopup configuration.
         *
         * @param activity Activity
         * @param url Web URL
         * @param configuration Configuration of WebView
         * @param backPressAction Define behavior in WebView when Back key is pressed.
         * @param onCloseCallback Callback to call when closing WebView
         * @param schemeList Schemes handled by the WebView
         * @param onEvent Callback to receive scheme events
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            onEvent: GamebaseDataCallback<String>? = null
        ) {
            // A null popupConfig selects the plain WebView with no WebPopup template.
            showWebView(
                activity, url, configuration, null,
                backPressAction, onCloseCallback, schemeList, onEvent
            )
        }

        /**
         * Shows web view (WebPopup template)
         *
         * @param activity Activity
         * @param url Web URL
         * @param configuration Configuration of WebView
         * @param popupConfig Configuration of WebPopup template
         * @param backPressAction Define behavior in WebView when user press Back key.
         * @param onCloseCallback Callback to call when closing WebView
         * @param schemeList Schemes handled by the WebView
         * @param onEvent Callback to receive scheme events
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            popupConfig: WebViewPopupConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            onEvent: GamebaseDataCallback<String>? = null
        ) {
            // These defaults describe the missing-activity failure. Only the null-url branch
            // overwrites them, so the activity branch uses them as they are.
            var code = 3
            var message = "showWebView() : activity should not be null!"
            var exception: Exception =
                IllegalArgumentException("activity is null")
            // The url is checked before the activity. When both are null, the caller gets code
            // 7001 (url), not code 3.
            if (url == null) {
                code = 7001
                message = "showWebView() : url should not be null!"
                exception =
                    IllegalArgumentException("url is null")
                Logger.w("GamebaseCoreWebViewStaticWrapper", message)
                // On failure, the close callback receives the error in place of a normal close.
                // Without a callback, the only trace is the warning log.
                if (onCloseCallback != null) {
                    val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        code,
                        message,
                        exception
                    )
                    onCloseCallback.onCallback(error)
                }
            } else {
                if (activity != null) {
                    // The current activity is refreshed before the manager is called. The other
                    // activity-taking methods follow the same order.
                    GamebaseCore.getInstance().setActivity(activity)
                    GamebaseCore.getInstance().getWebViewManager().showWebView(
                        activity,
                        url,
                        configuration,
                        popupConfig,
                        backPressAction,
                        onCloseCallback,
                        schemeList,
                        onEvent
                    )
                    // Returning here keeps the failure path below for the case where the url is
                    // set and the activity is null.
                    return
                }
                // This is reached only when the url is non-null and the activity is null, so it
                // reports code 3.
                Logger.w("GamebaseCoreWebViewStaticWrapper", message)
                if (onCloseCallback != null) {
                    val error: GamebaseException = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper",
                        code,
                        message,
                        exception
                    )
                    onCloseCallback.onCallback(error)
                }
            }
        }

        /**
         * Closes the WebView currently displayed.
         *
         * @param activity Activity holding WebView
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        fun closeWebView(activity: Activity?) {
            // A null activity only logs a warning, and no WebView is closed.
            if (activity == null) {
                Logger.w("GamebaseCoreWebViewStaticWrapper", "closeWebView() : activity should not be null!")
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            GamebaseCore.getInstance().getWebViewManager().closeWebView(activity)
        }

        /**
         * Returns whether the scheme of the given web URL is supported by the WebView.
         *
         * @param url Web URL
         * @return Whether the scheme is supported
         */
        @JvmStatic
        fun isSupportedScheme(url: String?): Boolean {
            // There is no null check here. A null url is passed straight to the web view manager.
            return GamebaseCore.getInstance().getWebViewManager().isSupportedScheme(url)
        }

        /**
         * Passes the given WebView and URL to the web view manager.
         *
         * @param webView WebView
         * @param url URL to load in WebView
         */
        @JvmStatic
        fun bindWebView(webView: WebView?, url: String?) {
            // Both webView and url go to the manager unchecked, so nulls are forwarded.
            GamebaseCore.getInstance().getWebViewManager().bindWebView(webView, url)
        }
    }
}
