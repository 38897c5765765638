/*
 * Bridges logging calls from a game engine to Gamebase.Logger. The constructor registers eight
 * async delegates: initialize, the five level methods, setUserField and setLoggerListener. Only
 * setLoggerListener ever sends anything back. The other seven log a warning on failure and return
 * with no reply. The level methods each read a message string and an optional userFields object
 * from message.jsonData, then choose the SDK overload by whether the resulting map has entries.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.Map;

import org.json.JSONObject;

public class GamebaseLoggerPlugin {

    private final String domain = GamebasePluginUtil.makeDomain("GamebaseLoggerPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseLoggerPlugin");

    private static class Scheme {
        public static final String LOGGER_API_INITIALIZE = "gamebase://loggerInitialize";
        public static final String LOGGER_API_DEBUG = "gamebase://loggerDebug";
        public static final String LOGGER_API_INFO = "gamebase://loggerInfo";
        public static final String LOGGER_API_WARN = "gamebase://loggerWarn";
        public static final String LOGGER_API_ERROR  = "gamebase://loggerError";
        public static final String LOGGER_API_FATAL = "gamebase://loggerFatal";
        public static final String LOGGER_API_SET_USER_FIELD = "gamebase://loggerSetUserField";
        public static final String LOGGER_API_SET_LISTENER = "gamebase://loggerSetListener";
        /**
         * These four schemes are outgoing only. They tag listener callback messages and are not
         * registered as delegates.
         */
        public static final String LOGGER_API_LISTENER_ON_SUCCESS = "gamebase://loggerListenerOnSuccess";
        public static final String LOGGER_API_LISTENER_ON_FILTER = "gamebase://loggerListenerOnFilter";
        public static final String LOGGER_API_LISTENER_ON_SAVE = "gamebase://loggerListenerOnSave";
        public static final String LOGGER_API_LISTENER_ON_ERROR = "gamebase://loggerListenerOnError";
    }

    public GamebaseLoggerPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_INITIALIZE, this::initialize);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_DEBUG, this::debug);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_INFO, this::info);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_WARN, this::warn);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_ERROR, this::error);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_FATAL, this::fatal);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_SET_USER_FIELD, this::setUserField);
        DelegateManager.addAsyncDelegate(Scheme.LOGGER_API_SET_LISTENER, this::setLoggerListener);
    }

    /**
     * Neither failure path replies to the engine. A parse error skips initialization, and an SDK
     * error is only logged.
     */
    private void initialize(String jsonData, GamebaseListener gamebaseListener) {
		EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

		LoggerConfiguration configuration = null;
		try {
			// Gson returns null for null or empty message.jsonData without throwing, so initialize
			// is then called with a null configuration.
			configuration = new Gson().fromJson(message.jsonData, LoggerConfiguration.class);
		} catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
		}

		try {
			Gamebase.Logger.initialize(GamebaseEngine.getCurrentActivity(), configuration);
		} catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
		}
	}

	/**
	 * Level methods share one pattern: parse, bail out with a warning on any error, then log.
	 * debug, info, warn, error and fatal differ only in which SDK method is called.
	 */
	private void debug(String jsonData, GamebaseListener gamebaseListener) {
		EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

		String logMessage = null;
		Map<String, Object> fields = null;
		try {
            // new JSONObject throws on null or malformed text. That ends in the catch, and nothing
            // is logged to the SDK.
            JSONObject jsonObject = new JSONObject(message.jsonData);
            logMessage = GamebaseJsonUtil.optString(jsonObject, "message");
            // optJSONObject gives null when userFields is missing or is not a JSON object. The map
            // JsonUtil.toMap builds from it decides the branch below.
            fields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
		} catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
		}

		// Example: a map with one entry calls debug(message, fields). An empty map calls
		// debug(message) with no fields. The isEmpty call sits outside the try, so it is not
		// covered by the catch.
		if (!fields.isEmpty()) {
            Gamebase.Logger.debug(logMessage, fields);
        } else {
            Gamebase.Logger.debug(logMessage);
        }
	}

    /**
     * Same steps as debug, ending in the info overloads.
     */
    private void info(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        String logMessage = null;
        Map<String, Object> fields = null;
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            logMessage = GamebaseJsonUtil.optString(jsonObject, "message");
            fields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (!fields.isEmpty()) {
            Gamebase.Logger.info(logMessage, fields);
        } else {
            Gamebase.Logger.info(logMessage);
        }
    }

    /**
     * Same steps as debug, ending in the warn overloads.
     */
    private void warn(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        String logMessage = null;
        Map<String, Object> fields = null;
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            logMessage = GamebaseJsonUtil.optString(jsonObject, "message");
            fields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (!fields.isEmpty()) {
            Gamebase.Logger.warn(logMessage, fields);
        } else {
            Gamebase.Logger.warn(logMessage);
        }
    }

    /**
     * Same steps as debug, ending in the error overloads. The local name is unrelated to any error
     * reply, since none is sent.
     */
    private void error(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        String logMessage = null;
        Map<String, Object> fields = null;
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            logMessage = GamebaseJsonUtil.optString(jsonObject, "message");
            fields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (!fields.isEmpty()) {
            Gamebase.Logger.error(logMessage, fields);
        } else {
            Gamebase.Logger.error(logMessage);
        }
    }

    /**
     * Same steps as debug, ending in the fatal overloads.
     */
    private void fatal(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        String logMessage = null;
        Map<String, Object> fields = null;
        try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            logMessage = GamebaseJsonUtil.optString(jsonObject, "message");
            fields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (!fields.isEmpty()) {
            Gamebase.Logger.fatal(logMessage, fields);
        } else {
            Gamebase.Logger.fatal(logMessage);
        }
    }

    /**
     * Reads two strings and passes them to the SDK with no check for missing keys or empty values.
     */
    private void setUserField(String jsonData, GamebaseListener gamebaseListener) {
		EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

		String key = null;
		String value = null;
		try {
            JSONObject jsonObject = new JSONObject(message.jsonData);
            key = GamebaseJsonUtil.optString(jsonObject, "key");
            value = GamebaseJsonUtil.optString(jsonObject, "value");
		} catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
		}

        // Only reached when the JSON parsed. A malformed payload leaves the user field unchanged.
        Gamebase.Logger.setUserField(key, value);
    }

	/**
	 * No reply is sent when the listener is set. Each later event re-parses the original jsonData
	 * only to reuse its handle, so all four callback kinds reach the engine under that handle,
	 * told apart by their own schemes.
	 */
	private void setLoggerListener(final String jsonData, final GamebaseListener gamebaseListener) {
		Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry entry) {
                EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
                // The entry's toString() text is the data, with no error and no extra.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(Scheme.LOGGER_API_LISTENER_ON_SUCCESS, message.handle,
                        null, entry.toString(), null));
            }

            @Override
            public void onFilter(LogEntry entry, LogFilter filter) {
                EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
                // The filter's toString() text fills the extra slot next to the entry.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(Scheme.LOGGER_API_LISTENER_ON_FILTER, message.handle,
                        null, entry.toString(), filter.toString()));
            }

            @Override
            public void onSave(LogEntry entry) {
                EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(Scheme.LOGGER_API_LISTENER_ON_SAVE, message.handle,
                        null, entry.toString(), null));
            }

            @Override
            public void onError(LogEntry entry, GamebaseException error) {
                EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
                // The exception goes in the error slot, and its message text is repeated in the
                // extra slot.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(Scheme.LOGGER_API_LISTENER_ON_ERROR, message.handle,
                        error, entry.toString(), error.getMessage()));
            }
        });
	}

}
