package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.actions.WithdrawWithViewActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.ActionException;
import com.ixrorio.android.id.unity.ExceptionFactory;
import com.ixrorio.android.id.unity.VoidActionHandler;

public class WithdrawAction extends VoidActionHandler {
    @Override
    public void execute(com.ixrorio.android.id.unity.ActionArguments args, UnityCallback callback)
            throws ActionException {
        // Bad input fails at once as an ActionException result. Only a valid, non-empty token
        // starts the withdraw activity.
        if (args == null) {
            throw ExceptionFactory.create("Arguments is null.");
        }
        final String withdrawToken = args.getString("withdrawToken");
        if (withdrawToken == null || withdrawToken.isEmpty()) {
            throw ExceptionFactory.create("Withdraw token is null or empty.");
        }

        WithdrawWithViewActionActivity.start(getActivity(),  withdrawToken, callback);
    }
}
