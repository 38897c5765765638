/*
 * Sets up the Unity bridge by registering the core actions with UnityActionRegistry. It then tries
 * to start the optional logger and IAP modules by invoking a static "initialize" method on each
 * class, looked up by name. Only the initialize action receives the Unity activity. A module that
 * cannot be loaded only logs a warning, so startup continues whichever of these modules are
 * present.
 */
package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.actions.GetUserIdCoreAction;
import com.cynovio.android.unity.core.actions.InitializeCoreAction;
import com.cynovio.android.unity.core.actions.IsDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.cynovio.android.unity.core.actions.SetUserIdCoreAction;
import com.cynovio.android.util.Reflect;

/**
 * Provides core functions, include action request handling in Unity SDK.
 */
class

CynoVioUnityCore {

    private static final String TAG = CynoVioUnityCore.class.getSimpleName();

    private static final String NHN_CLOUD_UNITY_LOGGER_CLASS = "com.cynovio.android.unity.logger.CynoVioUnityLogger";
    private static final String NHN_CLOUD_UNITY_IAP_CLASS = "com.cynovio.android.unity.iap.CynoVioUnityIap";

    static void initialize(Activity unityActivity) {
        // core
        UnityActionRegistry.registerAction(new InitializeCoreAction(unityActivity));
        // The registry keys actions without path variables by URI string, so registering another
        // action with the same URI replaces the earlier one.
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        // UnityLogger
        initialize(NHN_CLOUD_UNITY_LOGGER_CLASS);

        // UnityIap
        initialize(NHN_CLOUD_UNITY_IAP_CLASS);
    }

    private static void initialize(String className) {
        try {
            // This catches any exception, whether the class is missing, the method is missing or
            // the module's own initialize throws. Only the exception's class name is logged.
            Reflect.invokeStatic(className, "initialize");
        } catch (Exception e) {
            UnityLog.w(TAG, String.format("Fail to load %s class. If you want to use a module that includes this class, check your dependencies. (caused by %s)", className, e.getClass().getName()));
        }
    }
}
