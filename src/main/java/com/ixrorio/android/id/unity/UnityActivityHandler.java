/*
 * Base for handlers that need the foreground Activity; getActivity turns any exception from
 * UnityBridge, or a null result, into a DEVELOPER_ERROR UnityException.
 */
package com.ixrorio.android.id.unity;

import android.app.Activity;

public abstract class UnityActivityHandler implements ActionHandler {
    public Activity getActivity() throws UnityException {
        Activity activity;
        try {
            activity = UnityBridge.getCurrentActivity();
        } catch (Exception e) {
            throw UnityErrors.fromThrowable(e);
        }

        if (activity == null) {
            throw UnityErrors.create("Activity is null.");
        }

        return activity;
    }
}
