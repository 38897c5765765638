package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebasePushPlugin {
    private final String domain = GamebasePluginUtil.makeDomain("GamebasePushPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebasePushPlugin");

    /**
     * These are the routing keys that DelegateManager matches against each incoming message's
     * scheme, so they must stay identical to the strings the sender uses.
     */
    private static class Scheme {
        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
        public static final String PUSH_API_REGISTER_PUSH_WITH_OPTION = "gamebase://registerPushWithOption";
        public static final String PUSH_API_QUERY_TOKEN_INFO = "gamebase://queryTokenInfo";
        public static final String PUSH_API_GET_NOTIFICATION_OPTIONS = "gamebase://getNotificationOptions";
        public static final String PUSH_API_QUERY_NOTIFICATION_ALLOWED = "gamebase://queryNotificationAllowed";
    }

    /**
     * Handlers become reachable only once an instance has been constructed and has registered
     * them.
     */
    public GamebasePushPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_REGISTER_PUSH, this::registerPush);
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_PUSH, this::queryPush);
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_REGISTER_PUSH_WITH_OPTION, this::registerPushWithOption);
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_TOKEN_INFO, this::queryTokenInfo);
        DelegateManager.addSyncDelegate(Scheme.PUSH_API_GET_NOTIFICATION_OPTIONS, this::getNotificationOptions);
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_NOTIFICATION_ALLOWED, this::queryNotificationAllowed);
    }

    /**
     * Deserializes the whole jsonData into a PushConfiguration and registers with it. The callback
     * receives only an exception, so the reply carries null as its data rather than the empty
     * string used by the query handlers.
     */
    private void registerPush(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        // Declared final and assigned in the try; the return in the catch is what lets Java accept
        // its use afterwards.
        final PushConfiguration pushConfig;

        try {
            pushConfig = new Gson().fromJson(engineMessage.jsonData, PushConfiguration.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfig,
                    gamebaseException -> listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                    gamebaseException, null, null)));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // On an SDK exception the raw jsonData is logged as well, which shows the
            // configuration that was being registered.
            Logger.w(GamebasePluginUtil.tag, engineMessage.jsonData);
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Takes no arguments. The returned configuration serializes itself through toJsonString, and a
     * null result becomes an empty payload.
     */
    private void queryPush(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Push.queryPush(GamebaseEngine.getCurrentActivity(), (pushConfiguration, gamebaseException) -> {
                String jsonPushConfiguration = "";
                if (pushConfiguration != null) {
                    jsonPushConfiguration = pushConfiguration.toJsonString();
                }

                listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                        gamebaseException, jsonPushConfiguration, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Reads two separate JSON documents: the push configuration from jsonData and the notification
     * options from extraData. Both parses share one guarded step, so a failure in either one
     * replies with INVALID_JSON_FORMAT and nothing is registered.
     */
    private void registerPushWithOption(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        final PushConfiguration pushConfig;
        final GamebaseNotificationOptions notificationOptions;

        try {
            pushConfig = new Gson().fromJson(engineMessage.jsonData, PushConfiguration.class);
            notificationOptions = new Gson().fromJson(engineMessage.extraData, GamebaseNotificationOptions.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // This calls the registerPush overload that also takes notification options; as in
            // registerPush, the reply carries only the exception and null data.
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfig, notificationOptions,
                    gamebaseException -> listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                    gamebaseException, null, null)));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Has the same shape as queryPush, but returns the token info serialized through its own
     * toJsonString.
     */
    private void queryTokenInfo(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Push.queryTokenInfo(GamebaseEngine.getCurrentActivity(), (pushTokenInfo, gamebaseException) -> {
                String jsonPushTokenInfo = "";
                if (pushTokenInfo != null) {
                    jsonPushTokenInfo = pushTokenInfo.toJsonString();
                }

                listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                        gamebaseException, jsonPushTokenInfo, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Synchronous: the message and listener are not used. The serialized options are returned
     * directly, or the empty string when the SDK returns null.
     */
    private String getNotificationOptions(final String message, final GamebaseListener listener) {
        String jsonNotificationOptions = "";
        GamebaseNotificationOptions notificationOptions = Gamebase.Push.getNotificationOptions(GamebaseEngine.getCurrentActivity());

        if (notificationOptions != null) {
            jsonNotificationOptions = notificationOptions.toJsonString();
        }

        return jsonNotificationOptions;
    }

    /**
     * The Boolean result is sent in its toString form, so the payload is the text true or false
     * rather than a JSON object.
     */
    private void queryNotificationAllowed(final String message, final GamebaseListener listener) {
        final EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);

        try {
            Gamebase.Push.queryNotificationAllowed(GamebaseEngine.getCurrentActivity(),
                    (isEnabled, gamebaseException) -> listener.onSendMessage(message, new NativeMessage(engineMessage.scheme, engineMessage.handle,
                    gamebaseException, isEnabled.toString(), null)));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }
}
