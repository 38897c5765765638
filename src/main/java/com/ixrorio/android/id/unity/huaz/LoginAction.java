/*
 * Starts LoginActionActivity with the caller's callback and ignores args. The handler's result is
 * an immediate success, and the login outcome arrives later through the callback.
 */
package com.ixrorio.android.id.unity.huaz;

import com.ixrorio.android.id.unity.actions.LoginActionActivity;
import com.ixrorio.android.id.unity.UnityCallback;
import com.ixrorio.android.id.unity.UnityException;
import com.ixrorio.android.id.unity.VoidActionHandler;

public class LoginAction extends VoidActionHandler {
    @Override
    public void execute(com.ixrorio.android.id.unity.ActionParams args, UnityCallback callback)
            throws UnityException {
        LoginActionActivity.start(getActivity(), callback);
    }
}
