package com.ixrorio.android.id.unity.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.android.id.unity.BaseActionActivity;
import com.ixrorio.android.id.unity.ActivityArgs;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.ResultData;
import com.ixrorio.android.id.unity.ActionException;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDDataCallback;
import com.pridalio.android.hangameid.IxrorioIDException;
import com.pridalio.android.hangameid.auth.AuthToken;

/**
 * Shows the Ixrorio ID login view and reports its outcome through the callback given to start.
 */
public class LoginActionActivity extends BaseActionActivity<ActivityArgs> {
    @Override
    public ActivityArgs createHolder() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        ActivityArgs args = new ActivityArgs(intent.getExtras());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxrorioID.openLoginView(this, new IxrorioIDDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken authToken, IxrorioIDException e) {
                // Error code -1 is not reported as a failure
                if (e != null && e.getCode() != -1) {
                    notifyException(new ActionException(e.getCode(), e.getMessage(), e));
                    return;
                }
                // Code -1 also reaches this point. With a null token, the success carries empty
                // data.
                ResultData data = new ResultData();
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
     * The callback is handed on through the bundle built by ActivityArgs, which the new activity
     * reads back in createHolder.
     */
    public static void start(Activity activity, UnityCallback callback) {
        ActivityArgs args = new ActivityArgs(callback);
        Intent intent = new Intent(activity, LoginActionActivity.class);
        intent.putExtras(args.toBundle());
        activity.startActivity(intent);
    }
}
