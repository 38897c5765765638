/*
 * Opens external browser pages and in-app web views for requests that a game engine sends as JSON,
 * and closes the web view on request. showWebView turns the payload into a
 * GamebaseWebViewConfiguration through nested Gson classes and reads the scheme-watch settings
 * from the separate extraData field. It then passes two callbacks to the API: one replies when the
 * view closes, and the other forwards scheme events. Opening the browser and closing the web view
 * send no reply through the listener.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.FloatColor;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.makeMessage;
import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.tag;

public class GamebaseWebviewPlugin {
    private final String domain = GamebasePluginUtil.makeDomain("GamebaseWebviewPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseWebviewPlugin");

    private static class Scheme {
        public static final String WEBVIEW_API_OPEN_WEB_BROWSER = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";
        public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";

        public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";
    }

    /**
     * Gson fills this from jsonData in showWebView: a url plus an optional nested Configuration.
     */
    public class WebviewConfiguration {
        public Configuration configuration;
        public String url;
    }

    /**
     * Gson fills this from the request's extraData: the schemes to watch and the number used to
     * tag their events.
     */
    public class ExtraData {
        public List<String> schemeList;
        public int schemeEvent;
    }

    /**
     * Each field feeds one builder setter, and the four colors are applied only when present.
     */
    public class Configuration {
        public String title;
        public int orientation;
        public int barHeight;
        public boolean isNavigationBarVisible;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
        public boolean enableFixedFontSize;
        public boolean renderOutsideSafeArea;
        public FloatColor navigationColor;
        public FloatColor navigationTitleColor;
        public FloatColor navigationIconTintColor;
        public FloatColor cutoutColor;
    }

    public GamebaseWebviewPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_OPEN_WEB_BROWSER, this::openWebBrowser);
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_SHOW_WEBVIEW, this::showWebView);
        DelegateManager.addAsyncDelegate(Scheme.WEBVIEW_API_CLOSE_WEBVIEW, this::closeWebView);
    }

    /**
     * jsonData is passed unchanged as the URL to open, with no parsing and no exception handling
     * in this method.
     */
    private void openWebBrowser(String value, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        Gamebase.WebView.openWebBrowser(GamebaseEngine.getCurrentActivity(), engineMessage.jsonData);
    }

    private void showWebView(String value, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        // The configuration stays null when the payload has no configuration object, and the API
        // then receives a null configuration.
        GamebaseWebViewConfiguration configuration = null;
        String url = "";
        ExtraData extraData;
        try {
            // When jsonData is null or empty, Gson returns null and the field access below throws
            // inside the try, so the reply is INVALID_JSON_FORMAT.
            WebviewConfiguration webviewConfiguration = new Gson().fromJson(engineMessage.jsonData, WebviewConfiguration.class);
            if (webviewConfiguration.configuration != null) {
                // The image-resource setters take the current activity, and because they run
                // inside this try, any exception they raise is reported as INVALID_JSON_FORMAT.
                GamebaseWebViewConfiguration.Builder builder = new GamebaseWebViewConfiguration.Builder()
                        .setTitleText(webviewConfiguration.configuration.title)
                        .setScreenOrientation(webviewConfiguration.configuration.orientation)
                        .setNavigationBarHeight(webviewConfiguration.configuration.barHeight)
                        .setNavigationBarVisible(webviewConfiguration.configuration.isNavigationBarVisible)
                        .setBackButtonVisible(webviewConfiguration.configuration.isBackButtonVisible)
                        .setBackButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.backButtonImageResource)
                        .setCloseButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.closeButtonImageResource)
                        .enableFixedFontSize(webviewConfiguration.configuration.enableFixedFontSize)
                        .setRenderOutsideSafeArea(webviewConfiguration.configuration.renderOutsideSafeArea);

                // convert is called only for colors present in the payload, and absent colors
                // leave whatever the builder already holds.
                if (webviewConfiguration.configuration.navigationColor != null) {
                    builder.setNavigationBarColor(webviewConfiguration.configuration.navigationColor.convert());
                }

                if (webviewConfiguration.configuration.navigationTitleColor != null) {
                    builder.setNavigationBarTitleColor(webviewConfiguration.configuration.navigationTitleColor.convert());
                }

                if (webviewConfiguration.configuration.navigationIconTintColor != null) {
                    builder.setNavigationBarIconTintColor(webviewConfiguration.configuration.navigationIconTintColor.convert());
                }

                if (webviewConfiguration.configuration.cutoutColor != null) {
                    builder.setCutoutAreaColor(webviewConfiguration.configuration.cutoutColor.convert());
                }

                configuration = builder.build();
            }
            url = webviewConfiguration.url;
            // This parse is inside the same try whose catch returns, so extraData is definitely
            // assigned when the callbacks below capture it.
            extraData = new Gson().fromJson(engineMessage.extraData, ExtraData.class);
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // The close callback reuses the request's scheme and handle and puts schemeEvent, as
            // text, in the last argument. The scheme callback replies under the fixed schemeEvent
            // scheme, with schemeEvent as its handle and the reported scheme string as its data,
            // so a schemeEvent of 7 gives handle 7 on every event.
            Gamebase.WebView.showWebView(GamebaseEngine.getCurrentActivity(), url, configuration,
                    error -> listener.onSendMessage(value, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, String.valueOf(extraData.schemeEvent))),
                    extraData.schemeList,
                    (scheme, error) -> listener.onSendMessage(value, new NativeMessage(Scheme.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, error, scheme, null))
            );
        } catch (final Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * The request text and the listener are ignored, and no reply is sent.
     */
    private void closeWebView(String value, GamebaseListener listener) {
        Gamebase.WebView.closeWebView(GamebaseEngine.getCurrentActivity());
    }
}
