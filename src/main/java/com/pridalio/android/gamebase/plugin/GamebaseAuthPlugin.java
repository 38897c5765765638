/*
 * Bridges a game engine's string-encoded requests to the Gamebase authentication API. The
 * constructor registers each Scheme URI with DelegateManager: 23 go to asynchronous handlers and 5
 * to synchronous ones. Most handlers first decode the incoming string into an EngineMessage, whose
 * scheme, handle and jsonData fields drive the rest of the work. Asynchronous handlers pull their
 * arguments out of jsonData and call Gamebase, passing the current engine activity where the API
 * takes one. They answer through the listener with a NativeMessage that echoes the request's
 * scheme and handle. Argument-parsing failures are answered with GamebaseError.INVALID_JSON_FORMAT
 * and exceptions thrown by the Gamebase call with code 12001, while synchronous handlers return a
 * string that is empty on null or failure.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no mutable state: both fields are computed once from the simple class name, and each
 * handler works only on its own arguments and locals.
 */
public class GamebaseAuthPlugin {

    /**
     * Domain string placed into every error reply built by makeErrorMessage, derived from the
     * simple class name, so renaming the class changes it.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseAuthPlugin.class.getSimpleName());
    /**
     * Prefix joined to each exception text by makeMessage before the text is logged as a warning;
     * like domain, it follows the simple class name.
     */
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseAuthPlugin.class.getSimpleName());

    /**
     * URIs matched against EngineMessage.scheme; each one is the lookup key for exactly one
     * delegate registered in the constructor and is echoed back in the reply, so the string here
     * must equal the sender's character for character.
     */
    private static class Scheme {
        public static final String AUTH_API_LOGIN                                                         = "gamebase://login";
        public static final String AUTH_API_LOGIN_ADDITIONAL_INFO                                         = "gamebase://loginWithAdditionalInfo";
        public static final String AUTH_API_LOGIN_CREDENTIAL_INFO                                         = "gamebase://loginWithCredentialInfo";
        public static final String AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER                             = "gamebase://loginForLastLoggedInProvider";
        public static final String AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER_ADDITIONAL_INFO             = "gamebase://loginForLastLoggedInProviderWithAdditionalInfo";
        public static final String AUTH_API_CHANGE_LOGIN                                                  = "gamebase://changeLoginWithForcingMappingTicket";
        public static final String AUTH_API_LOGOUT                                                        = "gamebase://logout";
        public static final String AUTH_API_ADD_MAPPING                                                   = "gamebase://addMapping";
        public static final String AUTH_API_ADD_MAPPING_CREDENTIAL_INFO                                   = "gamebase://addMappingWithCredentialInfo";
        public static final String AUTH_API_ADD_MAPPING_ADDITIONAL_INFO                                   = "gamebase://addMappingWithAdditionalInfo";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY                                          = "gamebase://addMappingForcibly";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY_CREDENTIAL_INFO                          = "gamebase://addMappingForciblyWithCredentialInfo";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY_ADDITIONAL_INFO                          = "gamebase://addMappingForciblyWithAdditionalInfo";
        public static final String AUTH_API_ADD_MAPPING_FORCIBLY_FORCING_MAPPING_TICKET                   = "gamebase://addMappingForciblyWithForcingMappingTicket";
        public static final String AUTH_API_REMOVE_MAPPING                                                = "gamebase://removeMapping";
        public static final String AUTH_API_WITHDRAW_ACCOUNT                                              = "gamebase://withdraw";
        public static final String AUTH_API_WITHDRAW_IMMEDIATELY_ACCOUNT                                  = "gamebase://withdrawImmediately";
        public static final String AUTH_API_REQUEST_TEMPORARY_WITHDRAWAL_ACCOUNT                          = "gamebase://requestTemporaryWithdrawal";
        public static final String AUTH_API_CANCEL_TEMPORARY_WITHDRAWAL_ACCOUNT                           = "gamebase://cancelTemporaryWithdrawal";
        public static final String AUTH_API_GET_AUTH_MAPPING_LIST                                         = "gamebase://getAuthMappingList";
        public static final String AUTH_API_GET_AUTH_PROVIDER_USERID                                      = "gamebase://getAuthProviderUserID";
        public static final String AUTH_API_GET_AUTH_PROVIDER_ACCESS_TOKEN                                = "gamebase://getAuthProviderAccessToken";
        public static final String AUTH_API_GET_AUTH_PROVIDER_PROFILE                                     = "gamebase://getAuthProviderProfile";
        public static final String AUTH_API_ISSUE_TRANSFER_ACCOUNT                                        = "gamebase://issueTransferAccount";
        public static final String AUTH_API_QUERY_TRANSFER_ACCOUNT                                        = "gamebase://queryTransferAccount";
        public static final String AUTH_API_RENEW_TRANSFER_ACCOUNT                                        = "gamebase://renewTransferAccount";
        public static final String AUTH_API_TRANSFER_ACCOUNT_WITH_IDP_LOGIN                               = "gamebase://transferAccountWithIdPLogin";
        public static final String AUTH_API_GET_BAN_INFO                                                  = "gamebase://getBanInfo";
    }

    /**
     * JSON keys and integer codes read by renewTransferAccount and transferAccountWithIdPLogin.
     * The target codes 0 and 1 are mapped by hand onto RenewalTargetType, whereas the mode arrives
     * as a RenewalModeType constant name.
     */
    private static class GameTransferAccount {
        public static final String RENEWAL_MODE_TYPE = "renewalModeType";
        public static final String RENEWAL_TARGET_TYPE = "renewalTargetType";
        public static final int RENEWAL_TARGET_TYPE_PASSWORD = 0;
        public static final int RENEWAL_TARGET_TYPE_ID_PASSWORD = 1;
        public static final String ACCOUNT_ID = "accountId";
        public static final String ACCOUNT_PASSWORD = "accountPassword";
    }

    /**
     * Registers all 28 schemes, one delegate each. The 23 operations that finish in a Gamebase
     * callback are async delegates whose reply is pushed through the listener. The 5 getters that
     * answer at once are sync delegates whose String return value is the reply.
     */
    public GamebaseAuthPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGIN, this::login);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGIN_ADDITIONAL_INFO, this::loginWithAdditionalInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGIN_CREDENTIAL_INFO, this::loginWithCredentialInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER, this::loginForLastLoggedInProvider);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER_ADDITIONAL_INFO, this::loginForLastLoggedInProviderWithAdditionalInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_CHANGE_LOGIN, this::changeLogin);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_LOGOUT, this::logout);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING, this::addMapping);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_CREDENTIAL_INFO, this::addMappingWithCredentialInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_ADDITIONAL_INFO, this::addMappingWithAdditionalInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_FORCIBLY, this::addMappingForcibly);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_FORCIBLY_CREDENTIAL_INFO, this::addMappingForciblyWithCredentialInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_FORCIBLY_ADDITIONAL_INFO, this::addMappingForciblyWithAdditionalInfo);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ADD_MAPPING_FORCIBLY_FORCING_MAPPING_TICKET, this::addMappingForciblyWithForcingMappingTicket);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_REMOVE_MAPPING, this::removeMapping);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_WITHDRAW_ACCOUNT, this::withdraw);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_WITHDRAW_IMMEDIATELY_ACCOUNT, this::withdrawImmediately);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_REQUEST_TEMPORARY_WITHDRAWAL_ACCOUNT, this::requestTemporaryWithdrawal);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_CANCEL_TEMPORARY_WITHDRAWAL_ACCOUNT, this::cancelTemporaryWithdrawal);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_ISSUE_TRANSFER_ACCOUNT, this::issueTransferAccount);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_QUERY_TRANSFER_ACCOUNT, this::queryTransferAccount);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_RENEW_TRANSFER_ACCOUNT, this::renewTransferAccount);
        DelegateManager.addAsyncDelegate(Scheme.AUTH_API_TRANSFER_ACCOUNT_WITH_IDP_LOGIN, this::transferAccountWithIdPLogin);

        // Sync delegates return their answer directly; none of the five sends anything through the
        // listener.
        DelegateManager.addSyncDelegate(Scheme.AUTH_API_GET_AUTH_MAPPING_LIST, this::getAuthMappingList);
        DelegateManager.addSyncDelegate(Scheme.AUTH_API_GET_AUTH_PROVIDER_USERID, this::getAuthProviderUserID);
        DelegateManager.addSyncDelegate(Scheme.AUTH_API_GET_AUTH_PROVIDER_ACCESS_TOKEN, this::getAuthProviderAccessToken);
        DelegateManager.addSyncDelegate(Scheme.AUTH_API_GET_AUTH_PROVIDER_PROFILE, this::getAuthProviderProfile);
        DelegateManager.addSyncDelegate(Scheme.AUTH_API_GET_BAN_INFO, this::getBanInfo);
    }

    /**
     * Reads providerName from jsonData, e.g. {"providerName":"guest"}, and logs in with that
     * provider. The EngineMessage decode sits outside both try blocks, so a malformed outer string
     * throws out of this method instead of producing an error reply; only failures after it are
     * answered.
     */
    private void login(String methodName, GamebaseListener listener) {
        // methodName holds the full request as JSON, which Gson maps onto EngineMessage by field
        // name; the same string is passed back to listener.onSendMessage with every reply.
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        try {
            // Any exception here, including a body that is not a JSON object, is caught below and
            // answered with INVALID_JSON_FORMAT, and the method returns so Gamebase.login is never
            // reached.
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
        } catch (Exception e) {
            // e.toString() gives the exception class and its message; it is logged as a warning
            // before the error reply goes out.
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            // Error replies keep the request's scheme and handle just as success replies do, with
            // makeErrorMessage wrapping the caught exception and this class's domain.
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            // A synchronous throw from Gamebase.login is answered by the catch below; otherwise
            // the reply comes only from the callback lambda.
            Gamebase.login(GamebaseEngine.getCurrentActivity(), providerName, (token, error) -> {
                // A null token becomes an empty string rather than null, so the reply body here is
                // a string even when no token came back.
                String jsonData = token != null ? token.toJsonString() : "";
                // The callback's error is forwarded unchanged next to the body; the fifth
                // NativeMessage argument is null in every reply this class constructs directly.
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            // The literal 12001 marks a throw from the Gamebase call itself, kept apart from the
            // INVALID_JSON_FORMAT code used for unreadable arguments; every async handler uses
            // this same pair of codes.
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Unlike the providerName handlers, the whole jsonData is the credential map itself, not a
     * field inside it; compare addMappingForciblyWithCredentialInfo, which reads a nested
     * "credentialInfo" object.
     */
    private void loginWithCredentialInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        Map<String, Object> credentialInfo;
        try {
            // The raw HashMap class carries no type arguments, so Gson uses its default value
            // mapping: JSON numbers arrive as Double, nested objects as maps and arrays as lists,
            // e.g. {"level":3} yields level=3.0.
            Type type = new HashMap<String, Object>().getClass();
            // A JSON array or a bare string cannot bind to a map, so Gson throws and the catch
            // answers with INVALID_JSON_FORMAT.
            credentialInfo = new Gson().fromJson(engineMessage.jsonData, type);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.login(GamebaseEngine.getCurrentActivity(), credentialInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Takes both providerName and a nested "additionalInfo" object from one body, e.g.
     * {"providerName":"guest","additionalInfo":{"k":"v"}}, and passes the object on as a map.
     */
    private void loginWithAdditionalInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        Map<String, Object> additionalInfo;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
            // optJSONObject yields null when the key is absent or holds a non-object, so a missing
            // or mistyped additionalInfo does not throw here; that null goes to JsonUtil.toMap as
            // is.
            additionalInfo = JsonUtil.toMap(jsonObject.optJSONObject("additionalInfo"));
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.login(GamebaseEngine.getCurrentActivity(), providerName, additionalInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Needs no arguments, so jsonData is never read and there is no INVALID_JSON_FORMAT path; the
     * only error reply is the 12001 one for a throwing call.
     */
    private void loginForLastLoggedInProvider(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.loginForLastLoggedInProvider(GamebaseEngine.getCurrentActivity(), (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Same call as loginForLastLoggedInProvider plus an additionalInfo map; the engine sends no
     * provider name, only the extra map.
     */
    private void loginForLastLoggedInProviderWithAdditionalInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        Map<String, Object> additionalInfo;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            additionalInfo = JsonUtil.toMap(jsonObject.optJSONObject("additionalInfo"));
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.loginForLastLoggedInProvider(GamebaseEngine.getCurrentActivity(), additionalInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Binds the whole jsonData to a ForcingMappingTicket by Gson's field-name matching: keys that
     * match no field are ignored and fields with no key keep their Java defaults, so a body with
     * misspelled keys still parses without error.
     */
    private void changeLogin(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        ForcingMappingTicket ticket;
        try {
            // Gson returns null rather than throwing when given a null string, so a null jsonData
            // does not reach this catch.
            ticket = new Gson().fromJson(engineMessage.jsonData, ForcingMappingTicket.class);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.changeLogin(GamebaseEngine.getCurrentActivity(), ticket, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));

        }
    }

    /**
     * Logout's callback carries only an error, so the reply body here is null, not the empty
     * string that the token-returning handlers send.
     */
    private void logout(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.logout(GamebaseEngine.getCurrentActivity(), error -> {
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Same argument shape as login but calls Gamebase.addMapping; the reply body is the token's
     * JSON or an empty string.
     */
    private void addMapping(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMapping(GamebaseEngine.getCurrentActivity(), providerName, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Credential variant of addMapping: as in loginWithCredentialInfo, the entire jsonData becomes
     * the map, with the same Double-for-numbers conversion that comes from the raw HashMap type.
     */
    private void addMappingWithCredentialInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        Map<String, Object> credentialInfo;
        try {
            Type type = new HashMap<String, Object>().getClass();
            credentialInfo = new Gson().fromJson(engineMessage.jsonData, type);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMapping(GamebaseEngine.getCurrentActivity(), credentialInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Reads providerName and additionalInfo exactly as loginWithAdditionalInfo does; a missing
     * additionalInfo key reaches Gamebase.addMapping as whatever JsonUtil.toMap makes of null.
     */
    private void addMappingWithAdditionalInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        Map<String, Object> additionalInfo;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
            additionalInfo = JsonUtil.toMap(jsonObject.optJSONObject("additionalInfo"));
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMapping(GamebaseEngine.getCurrentActivity(), providerName, additionalInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Reads providerName and forcingMappingKey from one body, e.g.
     * {"providerName":"guest","forcingMappingKey":"abc"}; neither value is checked for presence
     * here, so an absent key passes on as whatever GamebaseJsonUtil.optString returns for it.
     */
    private void addMappingForcibly(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        String forcingMappingKey;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
            forcingMappingKey = GamebaseJsonUtil.optString(jsonObject, "forcingMappingKey");
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMappingForcibly(GamebaseEngine.getCurrentActivity(), providerName, forcingMappingKey, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Here the credentials sit under a nested "credentialInfo" object and go through
     * JsonUtil.toMap, not Gson, so the body must be wrapped, e.g.
     * {"credentialInfo":{...},"forcingMappingKey":"abc"}; a bare credential map leaves
     * optJSONObject returning null.
     */
    private void addMappingForciblyWithCredentialInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        Map<String, Object> credentialInfo;
        String forcingMappingKey;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            credentialInfo = JsonUtil.toMap(jsonObject.optJSONObject("credentialInfo"));
            forcingMappingKey = GamebaseJsonUtil.optString(jsonObject, "forcingMappingKey");
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMappingForcibly(GamebaseEngine.getCurrentActivity(), credentialInfo, forcingMappingKey, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    private void addMappingForciblyWithAdditionalInfo(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        String forcingMappingKey;
        Map<String, Object> additionalInfo;
        try {
            // All three values come from one parsed body; any exception while reading them answers
            // INVALID_JSON_FORMAT and skips the Gamebase call.
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            additionalInfo = JsonUtil.toMap(jsonObject.optJSONObject("additionalInfo"));
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
            forcingMappingKey = GamebaseJsonUtil.optString(jsonObject, "forcingMappingKey");
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMappingForcibly(GamebaseEngine.getCurrentActivity(), providerName, forcingMappingKey, additionalInfo, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Parses the ticket the same way changeLogin does; only the Gamebase call differs, and the
     * reply still carries the token's JSON or an empty body.
     */
    private void addMappingForciblyWithForcingMappingTicket(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        ForcingMappingTicket ticket;
        try {
            ticket = new Gson().fromJson(engineMessage.jsonData, ForcingMappingTicket.class);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.addMappingForcibly(GamebaseEngine.getCurrentActivity(), ticket, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Takes providerName like addMapping, but the callback reports only an error, so the reply
     * body is null.
     */
    private void removeMapping(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String providerName;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            providerName = GamebaseJsonUtil.optString(jsonObject, "providerName");
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.removeMapping(GamebaseEngine.getCurrentActivity(), providerName, error -> {
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Reads nothing from jsonData; the callback reports only an error, so the reply body is null.
     */
    private void withdraw(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.withdraw(GamebaseEngine.getCurrentActivity(), error -> {
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Goes through Gamebase.TemporaryWithdrawal rather than Gamebase directly; like withdraw, it
     * ignores jsonData and replies with an error and a null body.
     */
    private void withdrawImmediately(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.TemporaryWithdrawal.withdrawImmediately(GamebaseEngine.getCurrentActivity(), error -> {
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * The only withdrawal handler whose callback returns data: the info object's JSON becomes the
     * body, or an empty string when info is null.
     */
    private void requestTemporaryWithdrawal(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.TemporaryWithdrawal.requestWithdrawal(GamebaseEngine.getCurrentActivity(), (info, error) -> {
                String jsonData = info != null ? info.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Same entry point as requestTemporaryWithdrawal, but its callback carries only an error, so
     * the body is null.
     */
    private void cancelTemporaryWithdrawal(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.TemporaryWithdrawal.cancelWithdrawal(GamebaseEngine.getCurrentActivity(), error -> {
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, null, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * issueTransferAccount takes no activity, so getCurrentActivity is not called here; the info
     * object's JSON, or an empty string, is the body.
     */
    private void issueTransferAccount(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.issueTransferAccount((info, error) -> {
                String jsonData = info != null ? info.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Same shape as issueTransferAccount: nothing is read from jsonData, and info JSON or an empty
     * string comes back.
     */
    private void queryTransferAccount(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            Gamebase.queryTransferAccount((info, error) -> {
                String jsonData = info != null ? info.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Builds a TransferAccountRenewConfiguration from up to four fields and renews with it. The
     * mode chooses manual or auto, and the integer target decides which credentials are read. For
     * example,
     * {"renewalModeType":"MANUAL","renewalTargetType":1,"accountId":"id1","accountPassword":"pw"}
     * yields a manual configuration with both id and password, while the same body with target 0
     * uses only the password.
     */
    private void renewTransferAccount(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String renewalModeType;
        RenewalModeType renewalMode;
        int renewalTargetType;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            renewalModeType = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.RENEWAL_MODE_TYPE);
            renewalMode = RenewalModeType.valueOf(renewalModeType);
            // optInt returns 0 when the key is absent or not numeric, and 0 equals
            // RENEWAL_TARGET_TYPE_PASSWORD, so omitting renewalTargetType selects the
            // password-only target in both modes.
            renewalTargetType = jsonObject.optInt(GameTransferAccount.RENEWAL_TARGET_TYPE);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        // Set by whichever branch below matches the parsed mode and target before it is handed to
        // Gamebase.
        TransferAccountRenewConfiguration renewTransferAccountConfiguration = null;
        // The mode string must equal a RenewalModeType constant name exactly, case included;
        // Enum.valueOf accepts nothing else, so a null or unknown name is answered with code 4 by
        // the try block above. Any mode other than MANUAL goes to the auto branch below.
        if (renewalMode == RenewalModeType.MANUAL) {
            if (renewalTargetType == GameTransferAccount.RENEWAL_TARGET_TYPE_PASSWORD) {
                String accountPassword;
                try {
                    JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
                    // Target 0 reads only accountPassword; any accountId in the body is ignored.
                    accountPassword = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.ACCOUNT_PASSWORD);
                } catch (Exception e) {
                    String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
                    Logger.w(GamebasePluginUtil.tag, message);
                    listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
                    return;
                }

                renewTransferAccountConfiguration = TransferAccountRenewConfiguration.newManualRenewConfiguration(accountPassword);
            } else if (renewalTargetType == GameTransferAccount.RENEWAL_TARGET_TYPE_ID_PASSWORD) {
                String accountId;
                String accountPassword;
                try {
                    JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
                    // Target 1 reads accountId alongside the password and uses the two-argument
                    // overload.
                    accountId = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.ACCOUNT_ID);
                    accountPassword = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.ACCOUNT_PASSWORD);
                } catch (Exception e) {
                    String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
                    Logger.w(GamebasePluginUtil.tag, message);
                    listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
                    return;
                }

                renewTransferAccountConfiguration = TransferAccountRenewConfiguration.newManualRenewConfiguration(accountId, accountPassword);
            }
        } else {
            // Auto mode reads no id or password and only maps the target code: 1 gives ID_PASSWORD
            // and every other value, e.g. 0 or 7, falls back to PASSWORD.
            RenewalTargetType renewalTargetTypeTemp = RenewalTargetType.PASSWORD;
            if (renewalTargetType == GameTransferAccount.RENEWAL_TARGET_TYPE_ID_PASSWORD) {
                renewalTargetTypeTemp = RenewalTargetType.ID_PASSWORD;
            }

            renewTransferAccountConfiguration = TransferAccountRenewConfiguration.newAutoRenewConfiguration(renewalTargetTypeTemp);
        }

        try {
            // Exceptions thrown synchronously by the renewal call are answered with 12001, kept
            // separate from the parsing errors above.
            Gamebase.renewTransferAccount(renewTransferAccountConfiguration, (info, error) -> {
                String jsonData = info != null ? info.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Reads accountId and accountPassword under the same keys renewTransferAccount uses and calls
     * Gamebase without an activity; the callback returns a token, sent as its JSON or an empty
     * string.
     */
    private void transferAccountWithIdPLogin(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String accountId;
        String accountPassword;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            accountId = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.ACCOUNT_ID);
            accountPassword = GamebaseJsonUtil.optString(jsonObject, GameTransferAccount.ACCOUNT_PASSWORD);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, GamebaseError.INVALID_JSON_FORMAT, domain, e));
            return;
        }

        try {
            Gamebase.transferAccountWithIdPLogin(accountId, accountPassword, (token, error) -> {
                String jsonData = token != null ? token.toJsonString() : "";
                listener.onSendMessage(methodName, new NativeMessage(engineMessage.scheme, engineMessage.handle, error, jsonData, null));
            });
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
            listener.onSendMessage(methodName, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    // Sync methods
    private String getAuthMappingList(String methodName, GamebaseListener listener) {
        // Ignores both parameters and returns the list encoded by Gson as a JSON array, e.g.
        // ["guest","x"], or "[]" for an empty list; a null list and any exception both give the
        // empty string.
        try {
            List<String> result = Gamebase.getAuthMappingList();
            if (result == null) {
                return "";
            }
            return new Gson().toJson(result);
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
        }
        return "";
    }

    /**
     * Passes jsonData straight through as the provider name without JSON parsing, so the body is
     * the bare name, e.g. guest.
     */
    private String getAuthProviderUserID(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String result;
        try {
            // A null result and any exception both become an empty string; the EngineMessage
            // decode above is outside this try and is not covered by it.
            result = Gamebase.getAuthProviderUserID(engineMessage.jsonData);
            return result == null ? "" : result;
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
        }
        return "";
    }

    /**
     * Same pattern as getAuthProviderUserID: jsonData is the raw provider name, and a null result
     * or a thrown exception both yield an empty string.
     */
    private String getAuthProviderAccessToken(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        String result;
        try {
            result = Gamebase.getAuthProviderAccessToken(engineMessage.jsonData);
            return result == null ? "" : result;
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
        }
        return "";
    }

    /**
     * The profile is returned as its own JSON string; with no error field in sync replies, a
     * missing profile and a failure both come back as an empty string.
     */
    private String getAuthProviderProfile(String methodName, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(methodName, EngineMessage.class);

        try {
            AuthProviderProfile result = Gamebase.getAuthProviderProfile(engineMessage.jsonData);
            if (result == null) {
                return "";
            }
            return result.toJsonString();
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
        }
        return "";
    }

    /**
     * Like getAuthMappingList, reads nothing from the message.
     */
    private String getBanInfo(String methodName, GamebaseListener listener) {
        try {
           // The ban info is serialized by its own toJsonString; a null result or an exception
           // means an empty string.
           BanInfo result = Gamebase.getBanInfo();
            if (result == null) {
                return "";
            }
            return result.toJsonString();
        } catch (Exception e) {
            String message = GamebasePluginUtil.makeMessage(prefix, e.toString());
            Logger.w(GamebasePluginUtil.tag, message);
        }
        return "";
    }
}
