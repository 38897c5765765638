/*
 * Opens the Ixrorio ID identity verification view for a token handed over by start. start packs
 * the token and the UnityCallback into intent extras through VerifyIdentityArgs, and createHolder
 * reads them back. onCreate then uses the token to open the view. The view's answer is reported
 * either as a UnityException or as a UnityData with the response's code, message and token.
 */
package com.ixrorio.android.id.unity.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.android.id.unity.UnityActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityData;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.huaz.VerifyIdentityArgs;
import com.pridalio.android.hangameid.IxrorioID;
import com.pridalio.android.hangameid.IxrorioIDDataCallback;
import com.pridalio.android.hangameid.IxrorioIDError;
import com.pridalio.android.hangameid.IxrorioIDException;
import com.pridalio.android.hangameid.auth.AuthVerificationResponse;

public class VerifyIdentityActionActivity extends UnityActionActivity<VerifyIdentityArgs> {
    @Override
    public VerifyIdentityArgs createHolder() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        VerifyIdentityArgs args = new VerifyIdentityArgs(intent.getExtras());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a holder from the intent extras to get the token.
        VerifyIdentityArgs args = createHolder();
        // Without an intent there is no token or callback, so the activity closes without opening
        // the view or notifying anyone.
        if (args == null) {
            finish();
            return;
        }
        IxrorioID.openIdentityVerificationView(this, args.getVerificationToken(),
                new IxrorioIDDataCallback<AuthVerificationResponse>() {
            @Override
            public void onCallback(AuthVerificationResponse response, IxrorioIDException e) {
                // Error code -1 is not reported as a failure
                if (e != null && e.getCode() != IxrorioIDError.SUCCESS) {
                    notifyException(new UnityException(e.getCode(), e.getMessage(), e));
                    return;
                }
                UnityData result = new UnityData();
                // A null response is still a success and is sent with none of the three keys.
                if (response != null) {
                    result.put("code", response.getResultCode());
                    result.put("message", response.getResultMessage());
                    result.put("token", response.getToken());
                }
                notifySuccess(result);
            }
        });
    }

    /**
     * Returns right after startActivity, and the verification result arrives later through the
     * callback.
     */
    public static void start(Activity activity, String verificationToken, UnityCallback callback) {
        VerifyIdentityArgs args = new VerifyIdentityArgs(verificationToken, callback);
        Intent intent = new Intent(activity, VerifyIdentityActionActivity.class);
        intent.putExtras(args.toBundle());
        activity.startActivity(intent);
    }
}
