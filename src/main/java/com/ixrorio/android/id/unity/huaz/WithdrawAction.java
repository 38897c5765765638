package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.actions.WithdrawWithViewActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.UnityErrors;
import com.ixrorio.android.id.unity.VoidActionHandler;

public class WithdrawAction extends VoidActionHandler {
    @Override
    public void execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException {
        // Bad input fails at once as an UnityException result. Only a valid, non-empty token
        // starts the withdraw activity.
        if (args == null) {
            throw UnityErrors.create("Arguments is null.");
        }
        final String withdrawToken = args.getString("withdrawToken");
        if (withdrawToken == null || withdrawToken.isEmpty()) {
            throw UnityErrors.create("Withdraw token is null or empty.");
        }

        WithdrawWithViewActionActivity.start(getActivity(),  withdrawToken, callback);
    }
}
