/*
 * Validates the verification token from the action arguments and launches
 * VerifyIdentityActionActivity with it and the caller's callback.
 */
package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.actions.VerifyIdentityActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.UnityErrors;
import com.ixrorio.android.id.unity.VoidActionHandler;

public class VerifyIdentityAction extends VoidActionHandler {
    @Override
    public void execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException {
        // Bad input fails at once as an UnityException result. Only a valid, non-empty token
        // starts the verification activity.
        if (args == null) {
            throw UnityErrors.create("Arguments is null.");
        }
        final String verificationToken = args.getString("verificationToken");
        if (verificationToken == null || verificationToken.isEmpty()) {
            throw UnityErrors.create("Verification token is null or empty.");
        }

        // VoidActionHandler reports success with UnityData.EMPTY as soon as this returns, so that
        // result only means the activity was started; the verification outcome arrives through the
        // callback.
        VerifyIdentityActionActivity.start(getActivity(),  verificationToken, callback);
    }
}
