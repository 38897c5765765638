package com.cynovio.android.push.fcm;

import android.content.Context;

import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.concurrent.NamedExecutor;

/**
 * The FCM push service: its token is the one FCM last handed to the messaging service
 * (onNewToken), else the one FirebaseMessaging answers.
 */
public class FcmPushService {
    private static volatile String newToken;
    private final PushTokenProvider provider = new FcmTokenProvider();
    private final NamedExecutor executor = new NamedExecutor("push-token");

    /** FCM's onNewToken: the provider's current token. */
    public static void onNewToken(String token) {
        newToken = token;
    }

    public String getPushType() {
        return "FCM";
    }

    public void requestToken(Context context, final RequestTokenCallback callback) {
        if (newToken != null) {
            callback.onReceive(PushResult.newSuccess(), newToken);
            return;
        }
        provider.requestToken(executor.getExecutor(), new TokenCallback() {
            @Override
            public void onResult(TokenResult result) {
                if (result.error != null) {
                    callback.onReceive(new PushResult(101, "Failed to get a token from FCM: " + result.error.getMessage(), result.error), null);
                } else {
                    callback.onReceive(PushResult.newSuccess(), result.token);
                }
            }
        });
    }
}
