/*
 * Handles toast, alert and age-signal requests that a game engine sends as JSON strings, each
 * bound to a scheme in the constructor. Every handler parses the request into an EngineMessage and
 * reads its jsonData payload before it calls the Gamebase Util or AgeSignals API on the current
 * activity. Toast and plain alert requests send nothing back through the listener, and their
 * payload errors are only logged. Alert-event and age-signal requests send the scheme and handle
 * back once the alert's click listener fires or the check finishes.
 */
package com.pridalio.android.gamebase.plugin;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.makeMessage;
import static com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil.tag;

public class GamebaseUtilPlugin {
    private final String domain = GamebasePluginUtil.makeDomain("GamebaseUtilPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseUtilPlugin");

    /**
     * These are the duration codes a toast payload may carry, and a toast is shown only for one of
     * these two values.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    private class Scheme {
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
        public static final String UTIL_API_GET_AGE_SIGNAL = "gamebase://getAgeSignal";
    }

    public GamebaseUtilPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_TOAST_WITH_TYPE, this::showToastWithType);
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_ALERT, this::showAlert);
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_ALERT_EVENT, this::showAlertEvent);
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_GET_AGE_SIGNAL, this::getAgeSignal);
    }

    /**
     * A parse error is logged and ends the call, and no reply is sent through the listener, even
     * on success.
     */
    private void showAlert(String value, GamebaseListener listener) {
        EngineMessage message = new Gson().fromJson(value, EngineMessage.class);
        String title = null;
        String content = null;
        try {
            // This throws when jsonData is not valid JSON object text, and the catch turns that
            // into a silent return.
            JSONObject jsonData = new JSONObject(message.jsonData);
            title = GamebaseJsonUtil.optString(jsonData, "title");
            content = GamebaseJsonUtil.optString(jsonData, "message");
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            return;
        }
        try {
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, content);
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
        }
    }

    private void showToastWithType(String value, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        String message;
        int duration;
        try {
            JSONObject jsonData = new JSONObject(engineMessage.jsonData);
            message = GamebaseJsonUtil.optString(jsonData, "message");
            // optInt gives 0 when "duration" is missing or not a number, so {"message":"hi"} shows
            // a short toast. A value such as 2 matches neither branch and shows nothing.
            duration = jsonData.optInt("duration");
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            return;
        }
        // Each branch passes the constant it matched as the duration argument to showToast.
        if (duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), message, TOAST_LENGTH_SHORT);
        } else if (duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), message, TOAST_LENGTH_LONG);
        }
    }

    /**
     * Reads the same payload keys as showAlert but does reply: INVALID_JSON_FORMAT for a bad
     * payload, 12001 if showing the alert throws, and otherwise an empty reply on click.
     */
    private void showAlertEvent(String value, GamebaseListener listener) {
        EngineMessage message = new Gson().fromJson(value, EngineMessage.class);
        String title = null;
        String content = null;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            title = GamebaseJsonUtil.optString(jsonData, "title");
            content = GamebaseJsonUtil.optString(jsonData, "message");
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    // This is sent from the click listener, so the engine receives it only after a
                    // button is pressed, with no error and no data.
                    listener.onSendMessage(value, new NativeMessage(message.scheme, message.handle, null, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void getAgeSignal(String value, final GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(value, EngineMessage.class);
        try {
            // The builder is used with no options, so the check runs with the request's default
            // settings.
            GamebaseAgeSignalsRequest request = GamebaseAgeSignalsRequest.newBuilder().build();
            Gamebase.AgeSignals.checkAgeSignals(GamebaseEngine.getCurrentActivity(), request, ((result, e) -> {
                String json = "";
                if (result != null) {
                    // A null result leaves json empty, and the error is passed into the reply
                    // unchanged.
                    json = result.toJsonString();
                }

                listener.onSendMessage(value, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, json, null));
            }));
        } catch (Exception e) {
            Logger.w(tag, makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }
}
