/*
 * Bridges image-notice requests from a game engine to Gamebase.ImageNotice. The constructor
 * registers delegates for show and close; the scheme-event scheme is not registered here and only
 * tags outgoing event messages. showImageNotices builds an ImageNoticeConfiguration from
 * message.jsonData, reads an event key from message.extraData, and relays both the close callback
 * and each URL event back to the engine.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.FloatColor;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

public class GamebaseImageNoticePlugin {

    private final String domain = GamebasePluginUtil.makeDomain("GamebaseImageNoticePlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseImageNoticePlugin");

    /**
     * Gson target. When a field is missing from the JSON, timeout stays 0 and the other two fields
     * stay null.
     */
    public static class Configuration {
        public long timeout;
        public List<String> categoryNames;
        public FloatColor backgroundColor;
    }

    /**
     * Holds the value sent as the handle of every URL event message, so the engine can route those
     * events separately from the original request.
     */
    public static class ExtraData {
        public int schemeEvent;
    }

    private static class Scheme {
        public static final String IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES = "gamebase://showImageNotices";
        public static final String IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES = "gamebase://closeImageNotices";
        public static final String IMAGE_NOTICE_API_SCHEME_EVENT = "gamebase://schemeEventImageNotices";
    }

    public GamebaseImageNoticePlugin() {
        DelegateManager.addAsyncDelegate(Scheme.IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES, this::showImageNotices);
        DelegateManager.addAsyncDelegate(Scheme.IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES, this::closeImageNotices);
    }

    private void showImageNotices(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
        // Both are assigned inside the try, and its catch returns. They are therefore definitely
        // set, and effectively final, where the lambdas below capture them.
        ImageNoticeConfiguration configuration;
        ExtraData extraData;

        try {
            Configuration pluginConfiguration = new Gson().fromJson(message.jsonData, Configuration.class);
            // A null or empty extraData yields null, which is allowed and checked later. A null
            // pluginConfiguration instead throws on the next dereference and is answered with
            // INVALID_JSON_FORMAT.
            extraData = new Gson().fromJson(message.extraData, ExtraData.class);

            ImageNoticeConfiguration.Builder builder = ImageNoticeConfiguration.newBuilder()
                    .setTimeout(pluginConfiguration.timeout)
                    .setCategoryNames(pluginConfiguration.categoryNames);

            // The color is optional. When it is absent, setBackgroundColor is never called on the
            // builder.
            if (pluginConfiguration.backgroundColor != null) {
                builder.setBackgroundColor(pluginConfiguration.backgroundColor.convert());
            }

            configuration = builder.build();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // The close callback answers under the request's scheme and handle. The URL callback
            // sends a separate message for each event under the scheme-event scheme, keyed by
            // schemeEvent, and only when extraData is present. If extraData is null, String.valueOf
            // puts the text "null" in the close reply.
            Gamebase.ImageNotice.showImageNotices(
                    GamebaseEngine.getCurrentActivity(),
                    configuration,
                    error -> gamebaseListener.onSendMessage(jsonData,
                    new NativeMessage(message.scheme, message.handle, error, null, String.valueOf(extraData != null ? extraData.schemeEvent : null))),
                    (url, error) -> {
                        // Without extraData there is no key to send events under, so URL events
                        // are dropped rather than relayed.
                        if (extraData != null) {
                            gamebaseListener.onSendMessage(jsonData,
                                    new NativeMessage(Scheme.IMAGE_NOTICE_API_SCHEME_EVENT, extraData.schemeEvent, error, url, null));
                        }
                    }
            );
        } catch (Exception e) {
            // Reached only when the show call itself throws. Parsing errors have already returned
            // above.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    /**
     * Takes no data from the message and sends no reply to the engine.
     */
    private void closeImageNotices(String jsonData, GamebaseListener gamebaseListener) {
        Gamebase.ImageNotice.closeImageNotices(GamebaseEngine.getCurrentActivity());
    }
}
