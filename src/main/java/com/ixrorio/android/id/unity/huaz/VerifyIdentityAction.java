package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.actions.VerifyIdentityActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.ActionException;
import com.ixrorio.android.id.unity.ExceptionFactory;
import com.ixrorio.android.id.unity.VoidActionHandler;

public class VerifyIdentityAction extends VoidActionHandler {
    @Override
    public void execute(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback)
            throws ActionException {
        // Bad input fails at once as an ActionException result. Only a valid, non-empty token
        // starts the verification activity.
        if (args == null) {
            throw ExceptionFactory.create("Arguments is null.");
        }
        final String verificationToken = args.getString("verificationToken");
        if (verificationToken == null || verificationToken.isEmpty()) {
            throw ExceptionFactory.create("Verification token is null or empty.");
        }

        VerifyIdentityActionActivity.start(getActivity(),  verificationToken, callback);
    }
}
