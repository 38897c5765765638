package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.Map;

public class GamebaseContactPlugin {

    /**
     * Built once per instance. Both values go into every warning log and error reply sent by this
     * class.
     */
    private final String domain = GamebasePluginUtil.makeDomain("GamebaseContactPlugin");
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseContactPlugin");

    /**
     * Gson target for the engine's configuration JSON. Fields are matched by name, and any field
     * missing from the JSON stays null.
     */
    public static class Configuration {
        public String userName;
        public Map<String, String> extraData;
        public String additionalURL;
        public Map<String, String> additionalParameters;

        /**
         * Copies all four fields into the SDK builder as they are, nulls included.
         */
        public ContactConfiguration getSdkConfiguration() {
            return ContactConfiguration.newBuilder()
                    .setUserName(userName)
                    .setExtraData(extraData)
                    .setAdditionalURL(additionalURL)
                    .setAdditionalParameters(additionalParameters)
                    .build();
        }
    }

    private static class Scheme {
        public static final String CONTACT_API_OPEN_CONTACT = "gamebase://openContact";
        public static final String CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION = "gamebase://openContactWithConfiguration";
        public static final String CONTACT_API_REQUEST_CONTACT_URL = "gamebase://requestContactURL";
        public static final String CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION = "gamebase://requestContactURLWithConfiguration";
    }

    /**
     * Delegates exist only after an instance is constructed. Each scheme string is the key the
     * engine must send to reach its method.
     */
    public GamebaseContactPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT, this::openContact);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION, this::openContactWithConfiguration);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL, this::requestContactURL);
        DelegateManager.addAsyncDelegate(Scheme.CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION, this::requestContactURLWithConfiguration);
    }

    /**
     * This parse sits outside the try, so malformed jsonData throws to the caller instead of
     * producing an error reply.
     */
    private void openContact(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // The SDK reports the outcome through the callback. Its error is relayed as is, with
            // both data slots null.
            Gamebase.Contact.openContact(
                    GamebaseEngine.getCurrentActivity(),
                    error -> gamebaseListener.onSendMessage(jsonData,
                            new NativeMessage(message.scheme, message.handle, error, null, null))
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // A throw while starting the call is answered here under the same scheme and handle,
            // so the engine still receives a reply for its handle.
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void openContactWithConfiguration(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        // The null start only satisfies the compiler. The catch below returns, so configuration is
        // always assigned when the second try runs.
        ContactConfiguration configuration = null;
        try {
            // Gson returns null for null or empty message.jsonData. getSdkConfiguration then
            // throws NullPointerException, which lands in this catch as INVALID_JSON_FORMAT.
            configuration = new Gson().fromJson(message.jsonData, Configuration.class).getSdkConfiguration();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            // Returning stops the SDK call from running after an error reply has already been
            // sent.
            return;
        }

        try {
            Gamebase.Contact.openContact(
                    GamebaseEngine.getCurrentActivity(),
                    configuration,
                    error -> gamebaseListener.onSendMessage(jsonData,
                            new NativeMessage(message.scheme, message.handle, error, null, null))
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void requestContactURL(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);
        try {
            // The URL goes in the reply's first data slot, with the error beside it. Either may be
            // what the SDK passes.
            Gamebase.Contact.requestContactURL((contactURL, error) -> gamebaseListener.onSendMessage(jsonData,
                    new NativeMessage(message.scheme, message.handle, error, contactURL, null)));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void requestContactURLWithConfiguration(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage message = new Gson().fromJson(jsonData, EngineMessage.class);

        ContactConfiguration configuration = null;
        try {
            // Same parsing rule as openContactWithConfiguration: null or empty JSON ends in an
            // INVALID_JSON_FORMAT reply.
            configuration = new Gson().fromJson(message.jsonData, Configuration.class).getSdkConfiguration();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // The configured overload is reached only after parsing succeeds. Its reply has the
            // same shape as requestContactURL's.
            Gamebase.Contact.requestContactURL(
                    configuration,
                    (contactURL, error) -> gamebaseListener.onSendMessage(jsonData,
                            new NativeMessage(message.scheme, message.handle, error, contactURL, null))
            );
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

}
