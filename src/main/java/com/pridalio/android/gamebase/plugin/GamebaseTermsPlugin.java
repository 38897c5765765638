/*
 * Bridges terms-of-service requests, which arrive from a game engine as JSON strings, to the
 * Gamebase Terms API and sends the results back through a listener. The constructor binds each
 * scheme string to a handler. Four handlers are asynchronous and reply from a callback, while the
 * showing-state query is synchronous and returns its JSON directly. Each asynchronous handler
 * first parses the incoming text into an EngineMessage and copies its scheme and handle into every
 * reply, then calls the API with the current activity. A payload that fails to parse is answered
 * with INVALID_JSON_FORMAT, and an exception thrown while starting an API call is answered with
 * code 12001.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import org.json.JSONObject;

import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.makeMessage;
import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.tag;

public class GamebaseTermsPlugin {
    /**
     * This domain string goes into every error reply built by makeErrorMessage, and prefix is put
     * in front of logged exception text.
     */
    private final String domain = GamebasePluginUtil.makeDomain("GamebasePlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebasePlugin");

    /**
     * These are the keys under which the constructor binds each handler.
     */
    private static class Scheme {
        public static final String TERMS_API_SHOW_TERMS_VIEW = "gamebase://showTermsView";
        public static final String TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION = "gamebase://showTermsViewWithConfiguration";

        public static final String TERMS_API_UPDATE_TERMS = "gamebase://updateTerms";
        public static final String TERMS_API_QUERY_TERMS = "gamebase://queryTerms";
        public static final String TERMS_IS_SHOWING_TERMS_VIEW = "gamebase://isShowingTermsView";
    }

    /**
     * Binding happens in the constructor rather than statically, so the bound handlers are this
     * instance's method references.
     */
    public GamebaseTermsPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_SHOW_TERMS_VIEW, this::showTermsView);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_SHOW_TERMS_VIEW_WITH_CONFIGURATION, this::showTermsViewWithConfiguration);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_UPDATE_TERMS, this::updateTerms);
        DelegateManager.addAsyncDelegate(Scheme.TERMS_API_QUERY_TERMS, this::queryTerms);
        // Only this scheme is bound as synchronous, and its handler returns the reply string
        // instead of calling the listener.
        DelegateManager.addSyncDelegate(Scheme.TERMS_IS_SHOWING_TERMS_VIEW, this::isShowingTermsView);
    }

    void showTermsView(String value, final GamebaseListener listener) {
        // This parse runs before the try, so a malformed request string throws out of the handler
        // instead of producing an error reply.
        EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        try {
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), (container, error) -> {
                // An empty string stands for no result, so the reply's JSON text is never null
                // even when only an error comes back.
                String jsonString = "";
                if (container != null) {
                    jsonString = container.toJsonString();
                }
                // The original request text is passed back alongside the reply, and the request's
                // scheme and handle are copied into the NativeMessage.
                listener.onSendMessage(value, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonString, null));
            });
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            // This catch covers exceptions thrown synchronously while the view is being started;
            // errors reported later arrive through the callback.
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    void showTermsViewWithConfiguration(String value, final GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        // The configuration stays null when jsonData is null or empty, and the API is then called
        // with a null configuration.
        GamebaseTermsConfiguration configuration = null;

        try {
            // Null and "" both mean no configuration. For example, {"forceShow":true} builds with
            // forceShow true and enableFixedFontSize false, because a missing boolean field keeps
            // its default of false.
            if (engineMessage.jsonData != null && !engineMessage.jsonData.equals("")) {
                ShowTermsData configData = new Gson().fromJson(engineMessage.jsonData, ShowTermsData.class);
                if (configData != null) {
                    configuration = GamebaseTermsConfiguration.newBuilder()
                                                              .setForceShow(configData.forceShow)
                                                              .enableFixedFontSize(configData.enableFixedFontSize)
                                                              .build();
                }
            }
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            // The method returns right after replying, so a bad payload never reaches the terms
            // view.
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        // Starting the view is kept apart from parsing so that view failures are answered with
        // 12001 and payload failures with INVALID_JSON_FORMAT.
        try {
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), configuration, (container, error) -> {
                String jsonString = "";
                if (container != null) {
                    jsonString = container.toJsonString();
                }
                listener.onSendMessage(value, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonString, null));
            });
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    void updateTerms(String value, final GamebaseListener listener) {
        EngineMessage param = new Gson().fromJson(value, EngineMessage.class);
        GamebaseUpdateTermsConfiguration config = null;
        try {
            // The payload goes to Gson without checks, and a syntax error lands in the catch,
            // which replies with INVALID_JSON_FORMAT.
            config = new Gson().fromJson(param.jsonData, GamebaseUpdateTermsConfiguration.class);
        }
        catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(param.scheme, param.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // The update reports only an error or null, so the reply carries no JSON data.
            Gamebase.Terms.updateTerms(GamebaseEngine.getCurrentActivity(), config,
                    error -> listener.onSendMessage(value, new NativeMessage(param.scheme, param.handle, error, null, null)));
        }
        catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(param.scheme, param.handle, 12001, domain, e));
        }
    }

    void queryTerms(String value, final GamebaseListener listener) {
        EngineMessage param = new Gson().fromJson(value, EngineMessage.class);
        try {
            Gamebase.Terms.queryTerms(GamebaseEngine.getCurrentActivity(), (result, error) -> {
                String jsonString = "";
                if (result != null) {
                    // Gson serializes the result field by field, and a null result leaves the
                    // empty string.
                    jsonString = new Gson().toJson(result);
                }
                listener.onSendMessage(value, new NativeMessage(param.scheme, param.handle, error, jsonString, null));
            });
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(param.scheme, param.handle, 12001, domain, e));
        }
    }

    /**
     * Returns {"isShowingTermsView":true} or the false form. On any exception it logs and returns
     * "", and the listener is never used.
     */
    String isShowingTermsView(String value, GamebaseListener listener) {
        String message = "";
        try {
            JSONObject response = new JSONObject();
            response.put("isShowingTermsView", Gamebase.Terms.isShowingTermsView());
            message = response.toString();
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
        }
        return message;
    }

    /**
     * Gson fills this from the payload of showTermsViewWithConfiguration; its two fields match the
     * two builder options and are false when absent.
     */
    private class ShowTermsData {
        public boolean forceShow;
        public boolean enableFixedFontSize;
    }
}
