package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.UnityActionRegistry;
import com.cynovio.android.unity.logger.actions.InitializeInstanceLoggerAction;
import com.cynovio.android.unity.logger.actions.LogInstanceLoggerAction;

/** The Unity plug-in's logger module; the core loads it by name and it registers its actions. */
public class CynoVioUnityLogger {
    public static void initialize() {
        UnityActionRegistry.registerAction(new InitializeInstanceLoggerAction());
        UnityActionRegistry.registerAction(new LogInstanceLoggerAction());
    }
}
