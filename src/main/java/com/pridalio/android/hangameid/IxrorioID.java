package com.pridalio.android.hangameid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import haad.Logger;
import com.pridalio.android.hangameid.auth.AuthManager;
import com.pridalio.android.hangameid.auth.AuthToken;
import com.pridalio.android.hangameid.auth.AuthVerificationResponse;
import com.pridalio.android.hangameid.ui.ToastHelper;
import com.pridalio.android.hangameid.util.PreferencesUtil;
import com.pridalio.android.hangameid.util.Preconditions;
import com.pridalio.android.hangameid.util.ResourceUtil;

import java.util.HashMap;

/**
 * Class for SDK initialization and version check.<br>
 * Other functions of IXRORIO ID SDK can be accessed via this class.
 */
public class IxrorioID {
    /**
     * Domain string attached to errors created in this class.
     */
    private static final String DOMAIN = "com.pridalio.android.hangameid.IxrorioID";
    
    /**
     * This only logs. It never throws, so each caller still has to handle the uninitialized case
     * itself.
     */
    private static void alertNotInitialized() {
        if (!INITIALIZED)
            Logger.error(TAG, "IxrorioID is not initialized. Call IxrorioID.init() first!");
    }

    /**
     * Get configuration
     * @return returns the configuration specified during initialization or null if not initialized
     */
    public static IxrorioIDConfiguration getConfiguration() {
        // HANGAMEID_CONFIGURATION is assigned at the start of init, but INITIALIZED is set only at
        // the end. If init throws partway, the configuration is non-null while the flag is false,
        // so both are checked.
        if (!INITIALIZED || HANGAMEID_CONFIGURATION == null) {
            alertNotInitialized();
            return null;
        }

        return HANGAMEID_CONFIGURATION;
    }

    /**
     * Get the last sns code of login
     * @return returns the last sns code of login
     */
    public static String getLastSnsCode() {
        // This delegates to AuthManager without checking INITIALIZED.
        return AuthManager.INSTANCE.getLastSnsCode();
    }

    /**
     * Get locale type specified during initialization
     * @return returns the locale type specified during initialization or default locale type if not initialized
     */
    public static LocaleType getLocaleType() {
        // Unlike getConfiguration, this falls back to the defaults instead of returning null.
        if (!INITIALIZED || HANGAMEID_CONFIGURATION == null) {
            return IxrorioIdConstants.DEFAULT_LOCALE_TYPE;
        }

        return HANGAMEID_CONFIGURATION.getLocaleType();
    }

    /**
     * Get server type specified during initialization
     * @return returns the server type specified during initialization or default server type if not initialized
     */
    public static ServerType getServerType() {
        if (!INITIALIZED || HANGAMEID_CONFIGURATION == null) {
            return IxrorioIdConstants.DEFAULT_SERVER_TYPE;
        }

        return HANGAMEID_CONFIGURATION.getServerType();
    }

    /**
     * Get version of sdk
     * @return returns the version of sdk
     */
    public static String getVersion() {
        return "1.17.4";
    }

    /**
     * Get withdraw callback scheme
     * @return returns the callback scheme to be specified in Manifest.xml
     */
    public static String getWithdrawCallbackScheme() {
        // The scheme "hid", host "withdraw" and path "/complete" must all match the manifest
        // intent filter exactly.
        return "hid://withdraw/complete";
    }

    /**
     * Get identity verification callback scheme
     * @return returns the callback scheme to be specified in Manifest.xml
     */
    public static String identityVerificationCallbackScheme() {
        return "hid://identity/verification";
    }

    /**
     * Initialize with the configuration
     * @param context
     * @param configuration - hangameid configuration
     */
    public static synchronized void init(Context context, IxrorioIDConfiguration configuration) {
        // configuration must be non-null, because it is dereferenced right away when the locale
        // type is stored. Both init methods lock the class monitor, so the nested call from
        // initFromAccountManager re-enters safely.
        Logger.verbose(TAG, "init()");

        HANGAMEID_CONFIGURATION = configuration;

        AuthManager authManager = AuthManager.INSTANCE;
        // The application context is kept rather than the passed one, so no Activity is retained.
        authManager.setContext(context.getApplicationContext());
        // These preference keys are the ones initFromAccountManager reads back, so the key strings
        // must stay identical in both methods.
        PreferencesUtil.putValue(context, "com.pridalio.android.ixrorio.easylogin.localetype", configuration.getLocaleType().toString(), true);
        PreferencesUtil.putBoolean(context, "com.pridalio.android.ixrorio.easylogin.showdebuglog", configuration.getShowDebugLog(), true);

        // A change counts only when a server type was stored by an earlier init and differs from
        // the new one, ignoring case. A first init or the same type skips AuthManager.initialize.
        boolean isServerTypeChanged = false;
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.servertype") &&
                !PreferencesUtil.getString(context, "com.pridalio.android.ixrorio.easylogin.servertype", "", true).equalsIgnoreCase(configuration.getServerType().toString()))
            isServerTypeChanged = true;

        if(isServerTypeChanged){
            authManager.initialize(context);
        }
        // The new server type must be written after the comparison above. Writing it earlier would
        // make the check always see the new value.
        PreferencesUtil.putValue(context, "com.pridalio.android.ixrorio.easylogin.servertype", configuration.getServerType().toString(), true);
        PreferencesUtil.putValue(context, "com.pridalio.android.ixrorio.easylogin.clientid", configuration.getClientId(), true);
        PreferencesUtil.putValue(context, "com.pridalio.android.ixrorio.easylogin.servicename", configuration.getServiceName(), true);

        // The flag is set last. If any earlier step throws, the SDK stays uninitialized.
        INITIALIZED = true;
    }

    /**
     * @deprecated
     * Initial setting for IxrorioID SDK. Read setting value from Shared Preference.
     * @param activity
     */
    @Deprecated
    public static synchronized void initFromAccountManager(Activity activity){
        Logger.verbose(TAG, "initFromAccountManager()");

        // With a null activity this logs and returns, and the SDK stays uninitialized.
        if(activity == null){
            Logger.error(TAG, "activity is null!");
            return;
        }

        Context context = activity.getApplicationContext();
        ServerType serverType = IxrorioIdConstants.DEFAULT_SERVER_TYPE;
        LocaleType localeType = IxrorioIdConstants.DEFAULT_LOCALE_TYPE;
        boolean showDebugLog = false;
        // Empty defaults mean a missing or unreadable key ends in the early return below.
        String clientId = "";
        String serviceName = "";

        // ClientId, ServiceName has valid value check
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.clientid")){
            try {
                clientId = PreferencesUtil.getString(context, "com.pridalio.android.ixrorio.easylogin.clientid", "", true);
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.warn(TAG, ex.getMessage());
            }
        }
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.servicename")){
            try {
                serviceName = PreferencesUtil.getString(context, "com.pridalio.android.ixrorio.easylogin.servicename", "", true);
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.warn(TAG, ex.getMessage());
            }
        }
        // Both clientId and serviceName are required. Without them a toast is shown and init is
        // never called.
        if(TextUtils.isEmpty(clientId) || TextUtils.isEmpty(serviceName)){
            String message = ResourceUtil.getResourceString(context, "com_pridalio_android_ixrorio_initialization_error_msg");
            Logger.error(TAG, message);
            ToastHelper.showToast(activity, message, Toast.LENGTH_LONG);
            return;
        }
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.servertype")){
            try {
                // valueOf matches the exact, case-sensitive enum name. init stores toString(),
                // which ServerType does not override, so stored values normally parse. A value
                // that fails to parse keeps the default. init may then see it as a server type
                // change and call AuthManager.initialize.
                serverType = ServerType.valueOf(PreferencesUtil.getString(context, "com.pridalio.android.ixrorio.easylogin.servertype", "", true));
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.warn(TAG, ex.getMessage());
            }
        }else{
            Logger.warn(TAG, "There is not SERVER_TYPE value in the preference. Default ServerType = " + serverType.toString());
        }
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.localetype")){
            try {
                localeType = LocaleType.valueOf(PreferencesUtil.getString(context, "com.pridalio.android.ixrorio.easylogin.localetype", "", true));
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.warn(TAG, ex.getMessage());
            }
        }else{
            Logger.warn(TAG, "There is not LOCALE_TYPE value in the preference. Default LocaleType = " + localeType.toString());
        }
        if(PreferencesUtil.contains(context, "com.pridalio.android.ixrorio.easylogin.showdebuglog")){
            try {
                showDebugLog = PreferencesUtil.getBoolean(context, "com.pridalio.android.ixrorio.easylogin.showdebuglog", false, true);
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.warn(TAG, ex.getMessage());
            }
        }else{
            Logger.warn(TAG, "There is not SHOW_DEBUG_LOG value in the preference. Default DebugMode = " + showDebugLog);
        }

        IxrorioIDConfiguration.Builder instance = new IxrorioIDConfiguration.Builder();
        instance.setServerType(serverType);
        instance.setLocaleType(localeType);
        instance.setShowDebugLog(showDebugLog);
        instance.setClientId(clientId);
        instance.setServiceName(serviceName);

        // svcId and smsHash are never stored by init, so the rebuilt configuration always has them
        // empty.
        init(context, instance.build());
    }

    /**
     * Get if the SDK is initialized
     * @return returns true if the SDK is initialized
     */
    public static boolean isInitialized() {
        return INITIALIZED;
    }

    /**
     * Check if showing log
     * @return returns whether to show log
     */
    public static boolean isShowEnabledLog() {
        if (!INITIALIZED || HANGAMEID_CONFIGURATION == null) {
            return false;
        }

        return HANGAMEID_CONFIGURATION.getShowDebugLog();
    }

    /**
     * Check if error is "succeeded". This will be used within the lambda implementation of IxrorioIDCallback, IxrorioIDDataCallback
     * @param error - error(IxrorioIDException)
     * @return true if error is null or error is "succeeded".
     */
    public static boolean isSuccess(IxrorioIDException error) {
        // A null error counts as success. SUCCESS is -1 and USER_CANCELED is 0, so a code of 0 is
        // not success.
        return error == null || (error.getCode() == IxrorioIDError.SUCCESS);
    }

    /**
     * @deprecated Use {@link IxrorioID#loginWithThirdParty(Activity, String, HashMap, IxrorioIDDataCallback)} instead.
     */
    @Deprecated
    public static void loginWithFacebook(final Activity activity, FacebookLoginParams params, IxrorioIDDataCallback<AuthToken> callback) {
        // params must be non-null. These deprecated wrappers do not check INITIALIZED.
        final String snsCode = params.getSnsCode();
        final String clientId = params.getClientID();
        final String token = params.getToken();
        AuthManager.INSTANCE.loginWithSnsToken(activity, snsCode, clientId, token, callback);
    }

    /**
     * @deprecated Use {@link IxrorioID#loginWithThirdParty(Activity, String, HashMap, IxrorioIDDataCallback)} instead.
     */
    @Deprecated
    public static void loginWithGoogleCode(final Activity activity, GoogleCodeLoginParams params, IxrorioIDDataCallback<AuthToken> callback) {
        // redirectUri may be null here; GoogleCodeLoginParams does not require it.
        final String snsCode = params.getSnsCode();
        final String oauthCode = params.getAuthCode();
        final String redirectUri = params.getRedirectUri();
        AuthManager.INSTANCE.loginWithCode(activity, snsCode, oauthCode, redirectUri, callback);
    }

    /**
     * @deprecated Use {@link IxrorioID#loginWithThirdParty(Activity, String, HashMap, IxrorioIDDataCallback)} instead.
     */
    @Deprecated
    public static void loginWithGoogleToken(final Activity activity, GoogleTokenLoginParams params, IxrorioIDDataCallback<AuthToken> callback) {
        final String snsCode = params.getSnsCode();
        final String clientId = params.getClientID();
        final String token = params.getToken();
        final TokenType tokenType = params.getTokenType();
        AuthManager.INSTANCE.loginWithSns(activity, snsCode, clientId, token, tokenType, callback);
    }

    /**
     * @deprecated Use {@link IxrorioID#loginWithThirdParty(Activity, String, HashMap, IxrorioIDDataCallback)} instead.
     */
    @Deprecated
    public static void loginWithNaver(final Activity activity, NaverLoginParams params, IxrorioIDDataCallback<AuthToken> callback) {
        final String snsCode = params.getSnsCode();
        final String clientId = params.getClientID();
        final String token = params.getToken();
        AuthManager.INSTANCE.loginWithSnsToken(activity, snsCode, clientId, token, callback);
    }

    /**
     * @deprecated Use {@link IxrorioID#loginWithThirdParty(Activity, String, HashMap, IxrorioIDDataCallback)} instead.
     */
    @Deprecated
    public static void loginWithPayco(final Activity activity, PaycoLoginParams params, IxrorioIDDataCallback<AuthToken> callback) {
        final String snsCode = params.getSnsCode();
        final String clientId = params.getClientID();
        final String token = params.getToken();
        AuthManager.INSTANCE.loginWithSnsToken(activity, snsCode, clientId, token, callback);
    }

    /**
     * Perform third party login
     * @param activity - activity
     * @param snsCode - third party sns code ("google" or "payco" or "facebook" or "naver")
     * @param params - The login parameters managed by HashMap. This value depends on the sns code.<br>
     *               google : "authCode" and "redirectUri", or "clientId", "token" and "tokenType" <br>
     *               payco : "clientId" and "token" <br>
     *               facebook : "clientId" and "token"<br>
     *               naver : "clientId" and "token"<br>
     * @param callback - hangameid callbacks to be called after async login
     */
    public static void loginWithThirdParty(final Activity activity,
                                           final String snsCode,
                                           final HashMap<String, String> params,
                                           IxrorioIDDataCallback<AuthToken> callback) {
        // params must be non-null. A missing key yields null from the HashMap.
        final String clientId = params.get("clientId");
        final String token = params.get("token");
        final String authCode = params.get("authCode");
        final String redirectUri = params.get("redirectUri");
        String tokenTypeName = params.get("tokenType");

        // Only an exact, case-sensitive "OPEN_ID_TOKEN" selects that type. Null, absent or
        // misspelled values become ACCESS_TOKEN with a warning, and this warning is logged for
        // every sns code, even those that ignore tokenType.
        TokenType tokenType = TokenType.ACCESS_TOKEN;
        if(TokenType.OPEN_ID_TOKEN.name().equals(tokenTypeName)){
            tokenType = TokenType.OPEN_ID_TOKEN;
        }else if(!TokenType.ACCESS_TOKEN.name().equals(tokenTypeName)){
            Logger.warn(TAG, "token type is not specified or invalid(" + tokenTypeName +"). use as ACCESS_TOKEN");
        }

        // The sns code match is case-sensitive, so "Google" or a null snsCode goes to the
        // unsupported branch.
        if("google".equals(snsCode)){
            // A non-empty authCode takes precedence, and clientId, token and tokenType are then
            // ignored. redirectUri is not checked.
            if(!TextUtils.isEmpty(authCode)) {
                // Login with auth code
                AuthManager.INSTANCE.loginWithCode(activity, snsCode, authCode, redirectUri, callback);
            }else{
                // Login with token
                Preconditions.checkNotEmpty(clientId, "Sns client ID cannot be null.");
                Preconditions.checkNotEmpty(token, "Sns token cannot be null.");
                AuthManager.INSTANCE.loginWithSns(activity, snsCode, clientId, token, tokenType, callback);
            }
        }else if("payco".equals(snsCode) || "facebook".equals(snsCode) || "naver".equals(snsCode)){
            // payco, facebook and naver all share the same clientId/token path.
            Preconditions.checkNotEmpty(clientId, "Sns client ID cannot be null.");
            Preconditions.checkNotEmpty(token, "Sns token cannot be null.");
            AuthManager.INSTANCE.loginWithSnsToken(activity, snsCode, clientId, token, callback);
        }else{
            // An unsupported code is reported through the callback rather than thrown, so callback
            // must be non-null here.
            IxrorioIDException error = IxrorioIDError.newError(DOMAIN, IxrorioIDError.AUTH_NOT_SUPPORTED_THIRD_PARTY_CODE);
            Logger.error(TAG, error.getMessage());
            callback.onCallback(null, error);
        }
    }

    /**
     * Forwards an activity result to the auth process
     * @param activity - activity
     * @param requestCode - activity's onActivityResult parameter
     * @param resultCode - activity's onActivityResult parameter
     * @param data - activity's onActivityResult parameter
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        AuthManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Open identity verification screen
     * @param activity - activity
     * @param snsCode - third party sns code
     * @param callback - hangameid callback for async process
     */
    public static void openIdentityVerificationView(final Activity activity,
                                                    final String snsCode,
                                                    final IxrorioIDDataCallback<AuthVerificationResponse> callback) {
        AuthManager.INSTANCE.openIdentityVerificationView(activity, snsCode, callback);
    }
    
    /**
     * Open login screen
     * @param activity
     * @param callback - hangameid callback for async process
     */
    public static void openLoginView(final Activity activity, IxrorioIDDataCallback<AuthToken> callback) {
        AuthManager.INSTANCE.openLoginView(activity, callback);
    }

    /**
     * Open withdraw screen
     * @param activity
     * @param snsCode - third party sns code
     * @param callback - hangameid callback for async process
     */
    public static void openWithdrawView(final Activity activity, final String snsCode, IxrorioIDCallback callback) {
        AuthManager.INSTANCE.openWithdrawView(activity, snsCode, callback);
    }

    /**
     * Both fields are written only by init. INITIALIZED starts false and nothing in this class
     * resets it.
     */
    private static final String TAG = "IxrorioID";
    private static IxrorioIDConfiguration HANGAMEID_CONFIGURATION;
    private static boolean INITIALIZED;
}
