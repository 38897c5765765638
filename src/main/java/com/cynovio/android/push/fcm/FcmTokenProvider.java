package com.cynovio.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Executor;

/**
 * PushTokenProvider for FCM
 */

class FcmTokenProvider implements PushTokenProvider {
    @Override
    public void requestToken(final Executor executor, final TokenCallback callback) {
        try {
            // getToken returns a Play services Task. The listener is attached through the
            // Executor overload, so completion runs on the caller's executor. Without a
            // FirebaseApp getInstance throws, and the failure is reported below.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(executor,
                    new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> receivedTask) {
                            // On failure the token stays null and the task's exception is passed
                            // along. A successful task with a null result yields a null token and
                            // a null exception.
                            String token = receivedTask.isSuccessful() ? receivedTask.getResult() : null;
                            callback.onResult(new TokenResult(token, receivedTask.getException()));
                        }
                    });
        } catch (final Exception e) {
            // Setup failures also go through the executor, so the callback never runs
            // synchronously inside requestToken.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    callback.onResult(new TokenResult(null, e));
                }
            });
        }
    }
}
