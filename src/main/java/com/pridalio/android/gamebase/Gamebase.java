/*
 * Exposes the SDK to the game as static methods with no logic of their own, grouped by feature
 * into nested classes. Each call goes to GamebaseCore's singleton or to a static helper for its
 * feature, such as auth, purchase, push, terms, contact, web view or logger. Arguments and
 * callbacks are passed on as given, so results and errors come from those helpers and not from
 * here. Overloads differ only in which helper method they reach, or in passing null for an
 * argument they leave out. Only the Util helpers do work here, posting toasts and alerts onto the
 * activity's UI thread.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import java.util.List;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.build.AgeSignalCheckWrapper;
import com.pridalio.android.gamebase.build.LoggerWrapper;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.build.ObserverManager;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.build.LanguageWrapper;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.Map;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import java.util.List;

import java.util.List;
import java.util.Map;

/**
 * The Gamebase API that the game calls: static members, grouped by feature in nested classes.
 */
public class Gamebase {
    /**
     * Tag for the debug line written by onActivityResult.
     */
    private static final String TAG = "Gamebase";

    /** Results of activities that no registered launcher took. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs only the two codes, never the intent.
        com.pridalio.android.gamebase.base.log.Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        // Passed on unchanged, because GamebaseCore sorts results by requestCode itself; a web
        // view started through GamebaseCore runs its close callback only when requestCode matches
        // its own code.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Connects to the gateway and fetches the launching info; every other API needs this first.
     * The callback gets the launching info, or the error (3 for a missing app id).
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        // GamebaseCore wraps the callback so that every reply is posted to the main thread,
        // including the early error returns; a null callback is allowed and just drops the result.
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        // True only after the launching request of the latest initialize call succeeded; a new
        // initialize call sets it back to false until its own result arrives.
        return GamebaseCore.getInstance().isInitialized();
    }

    public static String getSDKVersion() {
        // Read from the GamebaseSystemInfo singleton, not from GamebaseCore.
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static boolean isSuccess(GamebaseException exception) {
        // Forwards to GamebaseError.isSuccess, so the rule for what counts as success lives there.
        return GamebaseError.isSuccess(exception);
    }

    // === Auth =============================================    }

    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        // Passes null as additionalInfo, which makes it the same as the next overload called with
        // null.
        GamebaseCoreAuthStaticWrapper.login(activity, providerName, null, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> additionalInfo,
                             GamebaseDataCallback<AuthToken> callback) {
        // additionalInfo is passed through untouched; this overload and the one above reach the
        // same wrapper method.
        GamebaseCoreAuthStaticWrapper.login(activity, providerName, additionalInfo, callback);
    }

    /**
     * The overload is picked by argument type: a Map in second place selects the credential login
     * through loginWithCredential, and a String selects the provider-name login above.
     */
    public static void login(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginWithCredential(activity, credentialInfo, callback);
    }

    /**
     * Passes null additional info, like the first login overload.
     */
    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> additionalInfo,
                                                    GamebaseDataCallback<AuthToken> callback) {
        // Same wrapper method as the overload above, with the game's additionalInfo in place of
        // null.
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, additionalInfo, callback);
    }

    public static void changeLogin(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // The ForcingMappingTicket is handed over as is; no provider name or key is taken here.
        GamebaseCoreAuthStaticWrapper.changeLogin(activity, ticket, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        // Result only through the plain GamebaseCallback; no data comes back.
        GamebaseCoreAuthStaticWrapper.logout(activity, callback);
    }

    public static void addMapping(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        // Passes null as additionalInfo to the same wrapper method that the four-argument String
        // overload uses.
        GamebaseCoreAuthStaticWrapper.addMapping(activity, providerName, null, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        // The credential-map form reaches a separate wrapper overload, chosen by the Map parameter
        // type.
        GamebaseCoreAuthStaticWrapper.addMapping(activity, credentialInfo, callback);
    }

    public static void addMapping(Activity activity, String providerName, Map<String, Object> additionalInfo,
                                  GamebaseDataCallback<AuthToken> callback) {
        // Provider name plus extra info, passed unchanged.
        GamebaseCoreAuthStaticWrapper.addMapping(activity, providerName, additionalInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey,
                                          GamebaseDataCallback<AuthToken> callback) {
        // Passes null additionalInfo, so this equals the five-argument String form below called
        // with null.
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, providerName, forcingMappingKey, null, callback);
    }

    public static void addMappingForcibly(Activity activity, Map<String, Object> credentialInfo, String forcingMappingKey,
                                          GamebaseDataCallback<AuthToken> callback) {
        // Credential map plus the forcing key; this form has no additionalInfo.
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, credentialInfo, forcingMappingKey, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey,
                                          Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        // Full String form; the two shorter String forms end up here with null.
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // Ticket form: a ForcingMappingTicket takes the place of the provider name and key, and
        // the wrapper has a matching overload.
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, ticket, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        // Takes only a provider name; there is no credential-map form for removal.
        GamebaseCoreAuthStaticWrapper.removeMapping(activity, providerName, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        // The same wrapper call is reached from TemporaryWithdrawal.withdrawImmediately.
        GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        // Transfer account calls take no activity; their results come only through the data
        // callback.
        GamebaseCoreAuthStaticWrapper.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration,
                                            GamebaseDataCallback<TransferAccountInfo> callback) {
        // The renew configuration is passed through unchanged.
        GamebaseCoreAuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        // Logs in with the id and password of a transfer account and answers with an AuthToken
        // like the other logins.
        GamebaseCoreAuthStaticWrapper.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    /**
     * Getters from here to getAccessToken return at once from what the wrapper holds, with no
     * callback.
     */
    public static List<String> getAuthMappingList() {
        return GamebaseCoreAuthStaticWrapper.getAuthMappingList();
    }

    public static String getAuthProviderUserID(String providerName) {
        // Looked up per provider name, the same names that login and addMapping take.
        return GamebaseCoreAuthStaticWrapper.getAuthProviderUserID(providerName);
    }

    public static String getAuthProviderAccessToken(String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderAccessToken(providerName);
    }

    public static AuthProviderProfile getAuthProviderProfile(String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderProfile(providerName);
    }

    public static BanInfo getBanInfo() {
        // Returned as held by the wrapper; nothing is fetched here.
        return GamebaseCoreAuthStaticWrapper.getBanInfo();
    }

    public static String getLastLoggedInProvider() {
        // The provider name that loginForLastLoggedInProvider relies on.
        return GamebaseCoreAuthStaticWrapper.getLastLoggedInProvider();
    }

    public static String getUserID() {
        return GamebaseCoreAuthStaticWrapper.getUserID();
    }

    public static String getAccessToken() {
        return GamebaseCoreAuthStaticWrapper.getAccessToken();
    }

    /**
     * Groups the temporary withdrawal calls under Gamebase.TemporaryWithdrawal.
     */
    public static class TemporaryWithdrawal {
        public static void requestWithdrawal(Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            // Only the callback is passed to the wrapper.
            GamebaseCoreAuthStaticWrapper.requestTemporaryWithdrawal(callback);
        }

        public static void cancelWithdrawal(Activity activity, GamebaseCallback callback) {
            // Only the callback is passed to the wrapper.
            GamebaseCoreAuthStaticWrapper.cancelTemporaryWithdrawal(callback);
        }

        public static void withdrawImmediately(Activity activity, GamebaseCallback callback) {
            // Reaches the same wrapper withdraw call as Gamebase.withdraw, with the activity.
            GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
        }
    }

    /** In-app purchases; each needs a login first. */
    public static class Purchase {
        /**
         * Buys by item sequence number through purchaseItem; the String overloads below buy by
         * Gamebase product id instead.
         */
        public static void requestPurchase(Activity activity, long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {
            PurchaseWrapper.purchaseItem(activity, itemSeq, callback);
        }

        public static void requestPurchase(Activity activity, String gamebaseProductId,
                                           GamebaseDataCallback<PurchasableReceipt> callback) {
            // Product-id purchase without a payload, through purchaseProduct.
            PurchaseWrapper.purchaseProduct(activity, gamebaseProductId, callback);
        }

        public static void requestPurchase(Activity activity, String gamebaseProductId, String payload,
                                           GamebaseDataCallback<PurchasableReceipt> callback) {
            // The payload goes with the purchase through purchaseProductWithPayload.
            PurchaseWrapper.purchaseProductWithPayload(activity, gamebaseProductId, payload, callback);
        }

        public static void requestItemListPurchasable(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            // Both item-list calls return PurchasableItem lists but reach different wrapper
            // methods: requestPurchasableItems here, and requestPurchasableItemList for the
            // console list below.
            PurchaseWrapper.requestPurchasableItems(activity, callback);
        }

        public static void requestItemListAtIAPConsole(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            PurchaseWrapper.requestPurchasableItemList(activity, callback);
        }

        public static void requestItemListOfNotConsumed(Activity activity, PurchasableConfiguration configuration,
                                                        GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // The configuration is passed through to the receipt query for items not yet consumed.
            PurchaseWrapper.requestPurchasableReceipts(activity, configuration, callback);
        }

        public static void requestActivatedPurchases(Activity activity, PurchasableConfiguration configuration,
                                                     GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Activated purchases come from requestNonConsumableReceipts, which takes the same
            // configuration type as the query above.
            PurchaseWrapper.requestNonConsumableReceipts(activity, configuration, callback);
        }

        public static void requestSubscriptionsStatus(Activity activity, PurchasableConfiguration configuration,
                                                      GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
            // Answers with one PurchasableSubscriptionStatus per entry in the list.
            PurchaseWrapper.requestSubscriptionStatuses(activity, configuration, callback);
        }

        public static void requestRetryTransaction(Activity activity,
                                                   GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            // Maps to retryUnfinishedTransactions, and the result comes as one
            // PurchasableRetryTransactionResult.
            PurchaseWrapper.retryUnfinishedTransactions(activity, callback);
        }

        public static void setStoreCode(String storeCode) {
            // Setter and getter both go through PurchaseWrapper; GamebaseConfiguration separately
            // carries the storeCode given at initialize.
            PurchaseWrapper.setStoreCode(storeCode);
        }

        public static String getStoreCode() {
            return PurchaseWrapper.getStoreCode();
        }
    }

    public static boolean isDebugMode() {
        // Getter and setter pair over DebugModeStaticWrapper.
        return DebugModeStaticWrapper.isDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        DebugModeStaticWrapper.setDebugMode(debugMode);
    }

    /** The observer hears network, heartbeat and launching changes. */
    public static void addObserver(Observer observer) {
        // Observers are kept by the ObserverManager singleton, which GamebaseCore notifies with
        // ObserverData of type "network" on network changes and "launching" on status changes.
        ObserverManager.INSTANCE.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        // Removes one observer from the same ObserverManager.
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void removeAllObservers() {
        // Maps to ObserverManager.clearObservers.
        ObserverManager.INSTANCE.clearObservers();
    }

    /** Null before initialize. */
    public static String getDisplayLanguageCode() {
        return LanguageWrapper.getDisplayLanguageCode();
    }

    /** The language of the SDK's texts; ignored before initialize. */
    public static void setDisplayLanguageCode(String displayLanguageCode) {
        LanguageWrapper.setDisplayLanguageCode(displayLanguageCode);
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            // Returns the info that the LaunchingManager last received, or null before the first
            // initialize has made a manager.
            return GamebaseCore.getInstance().getLaunchingInfo();
        }
    }

    public static class Analytics {
        public static void setGameUserData(GameUserData gameUserData) {
            // Analytics calls return nothing and take no callback.
            AnalyticsStaticWrapper.setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            // The level-up data goes to AnalyticsStaticWrapper as given.
            AnalyticsStaticWrapper.traceLevelUp(levelUpData);
        }
    }

    public static class ImageNotice {
        public static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration,
                                            GamebaseCallback onCloseCallback, GamebaseDataCallback<String> onEvent) {
            // Both callbacks are passed to ImageNoticeWrapper.openImageNotice unchanged.
            ImageNoticeWrapper.openImageNotice(activity, configuration, onCloseCallback, onEvent);
        }

        public static void closeImageNotices(Activity activity) {
            // Closing takes only the activity; the onCloseCallback given at open time is handled
            // by the wrapper.
            ImageNoticeWrapper.closeImageNotices(activity);
        }
    }

    public static class Util {
        /** Shows a toast on the UI thread; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
        public static void showToast(Activity activity, String message, int duration) {
            // runOnUiThread lets any thread call this; Toast.makeText on a thread without a Looper
            // throws, so calling it directly from a worker would fail.
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }

        public static void showAlert(Activity activity, String title, String message) {
            // A null listener means the OK button only dismisses the dialog.
            showAlert(activity, title, message, null);
        }

        /** Shows an alert with one button on the UI thread; the listener hears the button. */
        public static void showAlert(Activity activity, String title, String message,
                                     DialogInterface.OnClickListener listener) {
            // setCancelable(false) keeps back presses and outside taps from closing it, so the OK
            // button is the only way out and the listener, if any, hears every close.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show());
        }
    }

    /** The game's logs, sent to the log collector of the configured app key. */
    public static class Logger {
        public static void initialize(Context context, LoggerConfiguration configuration) {
            // Takes a plain Context, unlike most APIs here, which take an Activity.
            LoggerWrapper.initialize(context, configuration);
        }

        public static void debug(String message) {
            // Each level has two forms: a message alone through LoggerWrapper.log, or a message
            // plus userFields through logWithFields; the level is the only difference between the
            // pairs below.
            LoggerWrapper.log(LogLevel.DEBUG, message);
        }

        public static void debug(String message, Map<String, Object> userFields) {
            // userFields are passed as given with this one message.
            LoggerWrapper.logWithFields(LogLevel.DEBUG, message, userFields);
        }

        public static void info(String message) {
            LoggerWrapper.log(LogLevel.INFO, message);
        }

        public static void info(String message, Map<String, Object> userFields) {
            LoggerWrapper.logWithFields(LogLevel.INFO, message, userFields);
        }

        public static void warn(String message) {
            LoggerWrapper.log(LogLevel.WARN, message);
        }

        public static void warn(String message, Map<String, Object> userFields) {
            LoggerWrapper.logWithFields(LogLevel.WARN, message, userFields);
        }

        public static void error(String message) {
            LoggerWrapper.log(LogLevel.ERROR, message);
        }

        public static void error(String message, Map<String, Object> userFields) {
            LoggerWrapper.logWithFields(LogLevel.ERROR, message, userFields);
        }

        public static void fatal(String message) {
            LoggerWrapper.log(LogLevel.FATAL, message);
        }

        public static void fatal(String message, Map<String, Object> userFields) {
            LoggerWrapper.logWithFields(LogLevel.FATAL, message, userFields);
        }

        public static void setUserField(String key, Object value) {
            // Sets one key-value pair at a time, unlike the per-message userFields maps.
            LoggerWrapper.setUserField(key, value);
        }

        public static void setLoggerListener(LoggerListener listener) {
            // The listener is passed to LoggerWrapper as given.
            LoggerWrapper.setLoggerListener(listener);
        }
    }

    public static class AgeSignals {
        public static void checkAgeSignals(Context context, GamebaseAgeSignalsRequest request,
                                           GamebaseDataCallback<GamebaseAgeSignalsResult> callback) {
            // Takes a Context, not an Activity; the request and callback go to
            // AgeSignalCheckWrapper as given.
            AgeSignalCheckWrapper.checkAgeSignals(context, request, callback);
        }
    }

    public static class Push {
        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
            // Without options this calls registerPush; the overload with
            // GamebaseNotificationOptions calls registerPushWithOptions.
            PushWrapper.registerPush(activity, configuration, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration configuration,
                                        GamebaseNotificationOptions options, GamebaseCallback callback) {
            PushWrapper.registerPushWithOptions(activity, configuration, options, callback);
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            // Reads the current settings back as a PushConfiguration through
            // requestPushConfiguration.
            PushWrapper.requestPushConfiguration(activity, callback);
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            // The token info comes through requestPushToken.
            PushWrapper.requestPushToken(activity, callback);
        }

        /** Null without a context or before initialize. */
        public static GamebaseNotificationOptions getNotificationOptions(Context context) {
            return PushWrapper.getNotificationOptions(context);
        }

        public static void queryNotificationAllowed(Context context, GamebaseDataCallback<Boolean> callback) {
            // Takes a Context, and the answer comes as a Boolean in the data callback.
            PushWrapper.requestPushEnabled(context, callback);
        }
    }

    /** The device browser, and the in-app web view; a page's scheme events come to onEvent. */
    public static class WebView {
        public static void openWebBrowser(Activity activity, String url) {
            // No callback, so nothing reports when the user leaves the browser.
            GamebaseCoreWebViewStaticWrapper.openWebBrowser(activity, url);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback onCloseCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> onEvent) {
            // All six arguments go to GamebaseCoreWebViewStaticWrapper.showWebView unchanged.
            GamebaseCoreWebViewStaticWrapper.showWebView(activity, url, configuration, onCloseCallback, schemeList, onEvent);
        }

        public static void closeWebView(Activity activity) {
            // Closing takes only the activity; the onCloseCallback given at show time is handled
            // by the wrapper.
            GamebaseCoreWebViewStaticWrapper.closeWebView(activity);
        }
    }

    public static class Terms {
        public static void showTermsView(Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback) {
            // Passes null as the configuration, the same as the next overload called with null.
            TermsWrapper.showTerms(activity, null, callback);
        }

        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration,
                                         GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsWrapper.showTerms(activity, configuration, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration,
                                       GamebaseCallback callback) {
            // The result is only a GamebaseCallback; no data comes back.
            TermsWrapper.updateTerms(activity, configuration, callback);
        }

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            // The result comes as a GamebaseQueryTermsResult.
            TermsWrapper.queryTerms(activity, callback);
        }

        public static boolean isShowingTermsView() {
            // Asks GamebaseCore's GamebaseTerms directly instead of going through TermsWrapper;
            // that object is built with the GamebaseCore singleton, so it exists even before
            // initialize.
            return GamebaseCore.getInstance().getTerms().isShowingTermsView();
        }
    }

    public static class Contact {
        public static void openContact(Activity activity, GamebaseCallback onCloseCallback) {
            // Passes null as the configuration, the same as the next overload called with null.
            ContactStaticWrapper.openContact(activity, null, onCloseCallback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration,
                                       GamebaseCallback onCloseCallback) {
            ContactStaticWrapper.openContact(activity, configuration, onCloseCallback);
        }

        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            // No activity is needed: only the URL comes back, through the String callback, and a
            // null configuration is passed.
            ContactStaticWrapper.requestContactUrl(null, callback);
        }

        public static void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
            ContactStaticWrapper.requestContactUrl(configuration, callback);
        }
    }
}
