/*
 * Runs the login flow in a separate activity opened by start. onCreate first does the base setup
 * and then opens the Ixrorio ID login view. It turns the view's answer into either a
 * UnityException or a UnityData carrying the token fields, and the base activity's notify methods
 * deliver that result.
 */
package com.ixrorio.android.id.unity.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.android.id.unity.UnityActionActivity;
import com.ixrorio.android.id.unity.CallbackHolder;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityData;
import com.ixrorio.android.id.unity.UnityException;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDDataCallback;
import com.pridalio.android.hangameid.IxrorioIDError;
import com.pridalio.android.hangameid.IxrorioIDException;
import com.pridalio.android.hangameid.auth.AuthToken;

/**
 * Shows the Ixrorio ID login view and reports its outcome through the callback given to start.
 */
public class LoginActionActivity extends UnityActionActivity<CallbackHolder> {
    @Override
    public CallbackHolder createHolder() {
        Intent intent = getIntent();
        // With no intent there is nothing to read the callback from, so null is returned.
        if (intent == null) {
            return null;
        }
        CallbackHolder args = new CallbackHolder(intent.getExtras());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This callback may run after onCreate returns, and success or failure is reported only
        // from inside it.
        IxrorioID.openLoginView(this, new IxrorioIDDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, IxrorioIDException e) {
                // Error code -1 is not reported as a failure
                if (e != null && e.getCode() != IxrorioIDError.SUCCESS) {
                    notifyException(new UnityException(e.getCode(), e.getMessage(), e));
                    return;
                }
                UnityData data = new UnityData();
                // A missing token still counts as success and is sent as a UnityData with none of
                // the three keys.
                if (authToken != null) {
                    data.put("code", authToken.getCode());
                    data.put("codeVerifier", authToken.getCodeVerifier());
                    data.put("snsCode", authToken.getSnsCode());
                }
                notifySuccess(data);
            }
        });
    }

    /**
     * The callback is handed on through the bundle built by CallbackHolder, which the new activity
     * reads back in createHolder.
     */
    public static void start(Activity activity, UnityCallback callback) {
        // startActivity returns at once, so this method finishes before the login view shows, and
        // the outcome reaches the callback later.
        CallbackHolder args = new CallbackHolder(callback);
        Intent intent = new Intent(activity, LoginActionActivity.class);
        intent.putExtras(args.toBundle());
        activity.startActivity(intent);
    }
}
