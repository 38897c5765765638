package com.cynovio.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.cynovio.android.util.Reflect;

import java.util.concurrent.Executor;

/**
 * PushTokenProvider for FCM
 */

class FcmTokenProvider implements PushTokenProvider {
    /**
     * Firebase instance-id classes are looked up by name. If that library is absent, the failure
     * shows up as an exception inside requestToken, not as a class-loading error.
     */
    static final String INSTANCE_ID_CLASS_NAME = "com.google.firebase.iid.FirebaseInstanceId";
    static final String INSTANCE_ID_RESULT_CLASS_NAME = "com.google.firebase.iid.InstanceIdResult";

    @Override
    public void requestToken(final Executor executor, final TokenCallback callback) {
        final Class<?> instanceIdClazz;
        final Object instanceId;
        try {
            instanceIdClazz = Class.forName(INSTANCE_ID_CLASS_NAME);
            instanceId = instanceIdClazz.getMethod("getInstance").invoke(null);
            // getInstanceId returns a Play services Task. The listener is attached through the
            // Executor overload, so completion runs on the caller's executor.
            final Object task = instanceIdClazz.getMethod("getInstanceId").invoke(instanceId);

            // Invoke addOnCompleteListener method
            Reflect.invoke(task,
                    Reflect.getMethod(Task.class, "addOnCompleteListener", Executor.class, OnCompleteListener.class),
                    executor, new OnCompleteListener() {
                        @Override
                        public void onComplete(Task receivedTask) {
                            String token = null;

                            if (receivedTask.isSuccessful()) {
                                final Object iidResult = receivedTask.getResult();

                                if (iidResult != null) {
                                    try {
                                        token = (String) Class.forName(INSTANCE_ID_RESULT_CLASS_NAME)
                                                .getMethod("getToken").invoke(iidResult);
                                    } catch (final Exception e) {
                                        callback.onResult(new TokenResult(null, e));
                                    }
                                }
                            }

                            // On failure the token stays null and the task's exception is passed
                            // along. A successful task with a null result yields a null token and
                            // a null exception.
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
