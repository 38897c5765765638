/*
 * Guards in front of a GamebaseToastPush instance passed by the caller: each method checks its
 * arguments, then that the instance is non-null, and only then delegates. Failures go to the
 * callback as INVALID_PARAMETER for a null argument or NOT_INITIALIZED for a null instance, so
 * argument errors win when both are wrong. The query methods need a callback and only log without
 * one, while the register methods still run with a null callback; getNotificationOptions returns
 * null instead.
 */
package com.pridalio.android.gamebase.pushcheck;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

public class PushNullChecker {
    private static final String TAG = "GamebaseToastPushNullChecker";

    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush instance, Context context) {
        if (context == null) {
            Logger.w(TAG, "getNotificationOptions() failed : context is null");
            return null;
        }

        if (instance == null) {
            Logger.w(TAG, "getNotificationOptions() failed : NOT_INITIALIZED");
            return null;
        }

        Context applicationContext = context;

        // An Activity is swapped for its application context before delegating; any other Context
        // is passed as is.
        if (context instanceof Activity) {
            applicationContext = context.getApplicationContext();
        }

        return instance.getNotificationOptions(applicationContext);
    }

    public static void queryTokenInfo(GamebaseToastPush instance, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        // Without a callback there is no way to report a result, so the call stops after a log and
        // the instance is never asked.
        if (callback == null) {
            Logger.w(TAG, "queryTokenInfo() failed : callback is null");
            return;
        }

        if (activity == null) {
            GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "queryTokenInfo() failed : activity is null");

            // The data argument is null on every failure path of this method.
            callback.onCallback(null, gamebaseError);
            return;
        }

        if (instance == null) {
            GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED);

            callback.onCallback(null, gamebaseError);
            return;
        }

        instance.queryTokenInfo(activity, callback);
    }

    public static void queryNotificationAllowed(GamebaseToastPush instance, Context context, GamebaseDataCallback<Boolean> callback) {
        if (callback == null) {
            Logger.w(TAG, "queryNotificationAllowed() failed : callback is null");
            return;
        }

        if (context == null) {
            GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "queryNotificationAllowed() failed : context is null");

            // Failures report false rather than null as the data, so the callback gets a Boolean
            // value even on error.
            callback.onCallback(false, gamebaseError);
            return;
        }

        if (instance == null) {
            GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED);

            callback.onCallback(false, gamebaseError);
            return;
        }

        // The original context is passed, not converted to the application context as
        // getNotificationOptions does.
        instance.queryNotificationAllowed(context, callback);
    }

    public static void queryPush(GamebaseToastPush instance, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        if (callback == null) {
            Logger.w(TAG, "queryPush() failed : callback is null");
            return;
        }

        if (activity == null) {
            GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "queryPush() failed : activity is null");

            callback.onCallback(null, gamebaseError);
            return;
        }

        if (instance == null) {
            GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED);

            callback.onCallback(null, gamebaseError);
            return;
        }

        instance.queryPush(activity, callback);
    }

    public static void registerPush(GamebaseToastPush instance, Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
        // The callback is optional here: each failure notifies it only when present, and a valid
        // call goes ahead even with a null callback.
        if (activity == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : activity is null");

                callback.onCallback(gamebaseError);
            }
            return;
        }

        // Checks run in the order activity, configuration, instance, so only the first failure is
        // reported; for example a null activity together with a null instance yields
        // INVALID_PARAMETER.
        if (pushConfiguration == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null");

                callback.onCallback(gamebaseError);
            }
            return;
        }

        if (instance == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED);

                callback.onCallback(gamebaseError);
            }
            return;
        }

        // Passing null options delegates to the same instance method that registerPushWithOptions
        // uses.
        instance.registerPush(activity, pushConfiguration, null, callback);
    }

    /**
     * Same checks as registerPush plus a non-null options. Error messages still name
     * registerPush().
     */
    public static void registerPushWithOptions(GamebaseToastPush instance, Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions options, GamebaseCallback callback) {
        if (activity == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : activity is null");

                callback.onCallback(gamebaseError);
            }
            return;
        }

        if (pushConfiguration == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null");

                callback.onCallback(gamebaseError);
            }
            return;
        }

        // A null options object is rejected here, since passing it on would make this the same
        // call as registerPush.
        if (options == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : notificationOptions is null");

                callback.onCallback(gamebaseError);
            }
            return;
        }

        // The instance check comes last, after all three argument checks, as in registerPush.
        if (instance == null) {
            if (callback != null) {
                GamebaseException gamebaseError = GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED);

                callback.onCallback(gamebaseError);
            }
            return;
        }

        instance.registerPush(activity, pushConfiguration, options, callback);
    }

}
