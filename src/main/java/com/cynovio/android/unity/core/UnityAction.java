package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/** An action that Unity requests by URI; it answers with a {@link NativeMessage}. */
public abstract class UnityAction {
    protected abstract CynoVioUnityUri getUri();

    protected abstract NativeMessage action(CynoVioUnityRequest request);

    protected Activity getUnityActivity() {
        return UnityReflection.getUnityActivity();
    }
}
