/*
 * Opens the Ixrorio ID withdraw view for a token handed over by start, which packs the token and
 * the UnityCallback into intent extras through WithdrawArgs. onCreate reads them back via
 * createHolder and opens the view. The view's answer carries no data, so success is reported
 * through notifyComplete and failure as a UnityException.
 */
package com.ixrorio.android.id.unity.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.android.id.unity.UnityActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.huaz.WithdrawArgs;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDCallback;
import com.pridalio.android.hangameid.IxrorioIDError;
import com.pridalio.android.hangameid.IxrorioIDException;

public class WithdrawWithViewActionActivity extends UnityActionActivity<WithdrawArgs> {
    @Override
    public WithdrawArgs createHolder() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        WithdrawArgs args = new WithdrawArgs(intent.getExtras());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WithdrawArgs args = createHolder();
        // No intent means no token or callback, so the activity just closes.
        if (args == null) {
            finish();
            return;
        }

        IxrorioID.openWithdrawView(this, args.getWithdrawToken(), new IxrorioIDCallback() {
            @Override
            public void onCallback(IxrorioIDException e) {
                // Error code -1 is not reported as a failure
                if (e != null && e.getCode() != IxrorioIDError.SUCCESS) {
                    notifyException(new UnityException(e.getCode(), e.getMessage(), e));
                    return;
                }
                // Success carries no payload here, unlike the login and verification activities.
                notifyComplete();
            }
        });
    }

    /**
     * Returns as soon as the activity is started, and the outcome comes later via the callback.
     */
    public static void start(Activity activity, String withdrawToken, UnityCallback callback) {
        WithdrawArgs args = new WithdrawArgs(withdrawToken, callback);
        Intent intent = new Intent(activity, WithdrawWithViewActionActivity.class);
        intent.putExtras(args.toBundle());
        activity.startActivity(intent);
    }
}
