/*
 * Both entry points first make sure the plugins exist, then parse the message with Gson and look
 * up its scheme in DelegateManager. An unknown scheme gets a NOT_SUPPORTED reply, which a sync
 * call returns and an async call sends. Unity is reached only by reflection, for the current
 * activity and for UnitySendMessage, so failures there are logged and yield null or nothing. One
 * static listener serves all async delegates and turns each reply into JSON for the engine;
 * Gamebase events are sent the same way under EVENT_SCHEME.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.plugin.GamebaseLoggerPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseAuthPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseImageNoticePlugin;
import com.pridalio.android.gamebase.plugin.GamebasePlugin;
import com.pridalio.android.gamebase.plugin.GamebasePushPlugin;
import com.pridalio.android.gamebase.plugin.GamebasePurchasePlugin;
import com.pridalio.android.gamebase.plugin.GamebaseContactPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseTermsPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseUtilPlugin;
import com.pridalio.android.gamebase.plugin.GamebaseWebviewPlugin;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * The engine's entry: Unity calls requestSync or requestAsync with one engine message (JSON of
 * {@link EngineMessage}); the plugin that registered the message's scheme handles it. A sync call
 * returns the reply; an async reply goes back to the engine as NativeMessage JSON through
 * UnityPlayer.UnitySendMessage.
 */
public class GamebaseEngine {
    private static final String TAG = "GamebaseEngine";
    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
    /** The engine's game object and method that receive async replies. */
    public static final String GAME_OBJECT = "GamebaseUnitySDK";
    public static final String ASYNC_METHOD = "OnAsyncEvent";
    /** The scheme under which each Gamebase event goes to the engine: jsonData {category, data}. */
    public static final String EVENT_SCHEME = "gamebase://eventHandler";

    /**
     * Read and set only inside the synchronized createPlugins, so plugins register once even when
     * the first sync and async calls race.
     */
    private static boolean pluginsCreated;

    /**
     * originalMessage is ignored; only the reply's JSON goes to the engine.
     */
    private static final GamebaseListener listener =
            (originalMessage, message) -> sendToEngine(message.toJsonString());

    public static Activity getCurrentActivity() {
        try {
            // Reads UnityPlayer's static currentActivity field by reflection; when the class or
            // field is missing, a warning is logged and null is returned.
            return (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
        } catch (Exception e) {
            Logger.w(TAG, "getCurrentActivity: " + e);
            return null;
        }
    }

    /** Creates each plugin once; their constructors register their schemes. */
    private static synchronized void createPlugins() {
        if (pluginsCreated) {
            return;
        }
        pluginsCreated = true;
        new GamebaseUtilPlugin();
        new GamebasePlugin();
        new GamebaseLoggerPlugin();
        new GamebaseAuthPlugin();
        new GamebasePushPlugin();
        new GamebasePurchasePlugin();
        new GamebaseImageNoticePlugin();
        new GamebaseWebviewPlugin();
        new GamebaseTermsPlugin();
        new GamebaseContactPlugin();
        // Added inside the once-only block, so each event is forwarded a single time; events carry
        // handle -1 rather than the handle of any request.
        GamebaseEventHandlerManager.addEventHandler(event ->
                sendToEngine(new NativeMessage(EVENT_SCHEME, -1, null, new Gson().toJson(event), null).toJsonString()));
    }

    public static String requestSync(String message) {
        createPlugins();
        EngineMessage engineMessage = parse(message);
        // Gson also returns null for a null or empty string, so such input ends here and the
        // engine gets null back.
        if (engineMessage == null) {
            return null;
        }
        DelegateManager.SyncDelegate delegate = DelegateManager.getSyncDelegate(engineMessage.scheme);
        if (delegate == null) {
            return notSupported(engineMessage).toJsonString();
        }
        try {
            // The raw message string, not the parsed one, goes to the delegate, which parses it
            // again for its own fields.
            return delegate.onMessage(message, listener);
        } catch (Exception e) {
            Logger.w(TAG, "requestSync(" + engineMessage.scheme + "): " + e);
            return null;
        }
    }

    public static void requestAsync(String message) {
        createPlugins();
        EngineMessage engineMessage = parse(message);
        if (engineMessage == null) {
            return;
        }
        DelegateManager.AsyncDelegate delegate = DelegateManager.getAsyncDelegate(engineMessage.scheme);
        if (delegate == null) {
            // An unknown async scheme is still answered through the listener, so the engine gets
            // an error reply with the request's handle.
            listener.onSendMessage(message, notSupported(engineMessage));
            return;
        }
        try {
            delegate.onMessage(message, listener);
        } catch (Exception e) {
            // A delegate that throws here is only logged, and the engine gets no reply for that
            // handle.
            Logger.w(TAG, "requestAsync(" + engineMessage.scheme + "): " + e);
        }
    }

    private static EngineMessage parse(String message) {
        try {
            return new Gson().fromJson(message, EngineMessage.class);
        } catch (Exception e) {
            Logger.w(TAG, "not an engine message: " + e);
            return null;
        }
    }

    private static NativeMessage notSupported(EngineMessage message) {
        GamebaseException error = new GamebaseException(TAG, GamebaseError.NOT_SUPPORTED,
                "No plugin handles " + message.scheme);
        return new NativeMessage(message.scheme, message.handle, error, null, null);
    }

    /**
     * UnitySendMessage is looked up by reflection on every call and aimed at GAME_OBJECT's
     * ASYNC_METHOD; any failure, such as a missing Unity player class, is only logged and the
     * reply is lost.
     */
    private static void sendToEngine(String json) {
        try {
            Class.forName(UNITY_PLAYER).getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, GAME_OBJECT, ASYNC_METHOD, json);
        } catch (Exception e) {
            Logger.w(TAG, "UnitySendMessage: " + e);
        }
    }
}
