package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

/**
 * Bridges the engine's initialize to Gamebase.initialize; the reply carries the launching info.
 */
public class GamebasePlugin {
    /**
     * domain names the source of error replies, and prefix starts each log line.
     */
    private final String domain = GamebasePluginUtil.makeDomain("GamebasePlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebasePlugin");

    public static final String GAMEBASE_API_INITIALIZE = "gamebase://initialize";

    public GamebasePlugin() {
        DelegateManager.addAsyncDelegate(GAMEBASE_API_INITIALIZE, this::initialize);
    }

    /** jsonData: {"appID", "appVersion", "zoneType", "storeCode"}; malformed JSON answers code 4. */
    private void initialize(String value, GamebaseListener listener) {
        EngineMessage message = new Gson().fromJson(value, EngineMessage.class);
        GamebaseConfiguration configuration;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            // optString gives null, not an empty string, for a missing or JSON-null key, so the
            // builder receives null for any field the engine left out.
            configuration = GamebaseConfiguration.newBuilder(
                            GamebaseJsonUtil.optString(jsonData, "appID"),
                            GamebaseJsonUtil.optString(jsonData, "appVersion"),
                            GamebaseJsonUtil.optString(jsonData, "storeCode"))
                    .setZoneType(GamebaseJsonUtil.optString(jsonData, "zoneType"))
                    .build();
        } catch (Exception e) {
            // Any failure while building the configuration, including jsonData that is not a JSON
            // object, is logged and answered with an error reply, and Gamebase.initialize is never
            // called.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(value, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }
        Gamebase.initialize(GamebaseEngine.getCurrentActivity(), configuration, (launchingInfo, exception) ->
                listener.onSendMessage(value, new NativeMessage(message.scheme, message.handle, exception,
                        launchingInfo == null ? null : launchingInfo.toString(), message.extraData)));
    }
}
