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
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsRequest;
import com.pridalio.android.gamebase.base.agesignal.GamebaseAgeSignalsResult;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.build.AgeSignalCheckWrapper;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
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
    private static final String TAG = "Gamebase";

    /** Results of activities that no registered launcher took. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    /**
     * Connects to the gateway and fetches the launching info; every other API needs this first.
     * The callback gets the launching info, or the error (3 for a missing app id).
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration,
                                  GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static boolean isSuccess(GamebaseException exception) {
        return GamebaseError.isSuccess(exception);
    }

    // === Auth ====================================================
    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.login(activity, providerName, null, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> additionalInfo,
                             GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.login(activity, providerName, additionalInfo, callback);
    }

    public static void login(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginWithCredential(activity, credentialInfo, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> additionalInfo,
                                                    GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, additionalInfo, callback);
    }

    public static void changeLogin(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.changeLogin(activity, ticket, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.logout(activity, callback);
    }

    public static void addMapping(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, providerName, null, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, credentialInfo, callback);
    }

    public static void addMapping(Activity activity, String providerName, Map<String, Object> additionalInfo,
                                  GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, providerName, additionalInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey,
                                          GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, providerName, forcingMappingKey, null, callback);
    }

    public static void addMappingForcibly(Activity activity, Map<String, Object> credentialInfo, String forcingMappingKey,
                                          GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, credentialInfo, forcingMappingKey, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey,
                                          Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, ticket, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.removeMapping(activity, providerName, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration,
                                            GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    public static List<String> getAuthMappingList() {
        return GamebaseCoreAuthStaticWrapper.getAuthMappingList();
    }

    public static String getAuthProviderUserID(String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderUserID(providerName);
    }

    public static String getAuthProviderAccessToken(String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderAccessToken(providerName);
    }

    public static AuthProviderProfile getAuthProviderProfile(String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderProfile(providerName);
    }

    public static BanInfo getBanInfo() {
        return GamebaseCoreAuthStaticWrapper.getBanInfo();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCoreAuthStaticWrapper.getLastLoggedInProvider();
    }

    public static String getUserID() {
        return GamebaseCoreAuthStaticWrapper.getUserID();
    }

    public static String getAccessToken() {
        return GamebaseCoreAuthStaticWrapper.getAccessToken();
    }

    public static class TemporaryWithdrawal {
        public static void requestWithdrawal(Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            GamebaseCoreAuthStaticWrapper.requestTemporaryWithdrawal(callback);
        }

        public static void cancelWithdrawal(Activity activity, GamebaseCallback callback) {
            GamebaseCoreAuthStaticWrapper.cancelTemporaryWithdrawal(callback);
        }

        public static void withdrawImmediately(Activity activity, GamebaseCallback callback) {
            GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
        }
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseCore.getInstance().getLaunchingInfo();
        }
    }

    public static class Util {
        /** Shows a toast on the UI thread; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
        public static void showToast(Activity activity, String message, int duration) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
        }

        public static void showAlert(Activity activity, String title, String message) {
            showAlert(activity, title, message, null);
        }

        /** Shows an alert with one button on the UI thread; the listener hears the button. */
        public static void showAlert(Activity activity, String title, String message,
                                     DialogInterface.OnClickListener listener) {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show());
        }
    }

    public static class AgeSignals {
        public static void checkAgeSignals(Context context, GamebaseAgeSignalsRequest request,
                                           GamebaseDataCallback<GamebaseAgeSignalsResult> callback) {
            AgeSignalCheckWrapper.checkAgeSignals(context, request, callback);
        }
    }

    /** The device browser, and the in-app web view; a page's scheme events come to onEvent. */
    public static class WebView {
        public static void openWebBrowser(Activity activity, String url) {
            GamebaseCoreWebViewStaticWrapper.openWebBrowser(activity, url);
        }

        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback onCloseCallback, List<String> schemeList,
                                       GamebaseDataCallback<String> onEvent) {
            GamebaseCoreWebViewStaticWrapper.showWebView(activity, url, configuration, onCloseCallback, schemeList, onEvent);
        }

        public static void closeWebView(Activity activity) {
            GamebaseCoreWebViewStaticWrapper.closeWebView(activity);
        }
    }

    public static class Terms {
        public static void showTermsView(Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsWrapper.showTerms(activity, null, callback);
        }

        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration,
                                         GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsWrapper.showTerms(activity, configuration, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration,
                                       GamebaseCallback callback) {
            TermsWrapper.updateTerms(activity, configuration, callback);
        }

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            TermsWrapper.queryTerms(activity, callback);
        }

        public static boolean isShowingTermsView() {
            return GamebaseCore.getInstance().getTerms().isShowingTermsView();
        }
    }

    public static class Contact {
        public static void openContact(Activity activity, GamebaseCallback onCloseCallback) {
            ContactStaticWrapper.openContact(activity, null, onCloseCallback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration,
                                       GamebaseCallback onCloseCallback) {
            ContactStaticWrapper.openContact(activity, configuration, onCloseCallback);
        }

        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            ContactStaticWrapper.requestContactUrl(null, callback);
        }

        public static void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
            ContactStaticWrapper.requestContactUrl(configuration, callback);
        }
    }
}
