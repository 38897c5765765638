/*
 * Public entry point of the login SDK. init copies the configuration into the static
 * PaycoLoginConfig and gives the application context to the PaycoLoginInstance singleton. Login,
 * logout, token, profile and activity-result calls are all forwarded to one
 * PaycoLoginSessionManager. init should come first, because PaycoLoginConfig and
 * PaycoLoginInstance hold nothing until it runs.
 */
package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.auth.PaycoLoginSessionManager;

/** The login SDK's entry point: one instance that owns the session manager. */
public class PaycoLoginManager {
    private static final PaycoLoginManager INSTANCE = new PaycoLoginManager();
    private final PaycoLoginSessionManager sessionManager = new PaycoLoginSessionManager();

    public static PaycoLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PaycoLoginManagerConfiguration configuration) {
        // Only the application context is passed on, so an Activity given here is not kept beyond
        // its own life.
        Context appContext = context.getApplicationContext();
        PaycoLoginConfig.init(appContext, configuration.serviceProviderCode, configuration.clientId,
                configuration.clientSecret, configuration.appName, configuration.envType,
                configuration.langType, configuration.debug);
        PaycoLoginInstance.getInstance().init(appContext);
    }

    public void login(Activity activity, OnLoginListener onLoginListener) {
        sessionManager.login(activity, onLoginListener);
    }

    public void logout(OnLogoutListener onLogoutListener) {
        sessionManager.logout(onLogoutListener);
    }

    public String getAccessToken() {
        return sessionManager.getAccessToken();
    }

    public void getMemberProfile(String accessToken, OnMemberProfileListener onMemberProfileListener) {
        // The token type is fixed to "Bearer"; the caller supplies only the token string.
        sessionManager.getMemberProfile("Bearer", accessToken, onMemberProfileListener);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the session manager and returns that manager's boolean
        // unchanged.
        return sessionManager.onActivityResult(activity, requestCode, resultCode, data);
    }
}
