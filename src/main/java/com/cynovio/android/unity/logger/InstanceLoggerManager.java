package com.cynovio.android.unity.logger;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.unity.core.UnityLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class which supports multiple instances of Logger
 */
public class InstanceLoggerManager {

    private static final String TAG = InstanceLoggerManager.class.getSimpleName();

    private final Map<String, Logger> mLoggerMap;

    public static InstanceLoggerManager getInstance() {
        return InstanceLoggerManager.Singleton.INSTANCE;
    }

    private InstanceLoggerManager() {
        mLoggerMap = new HashMap<>();
    }

    public boolean createLogger(Context context, String projectKey,
                                LoggerSettings settings, ServiceZone serviceZone) {
        // 1. Check if there are already <projectKey> Logger
        if (mLoggerMap.containsKey(projectKey)) {
            UnityLog.e(TAG, "there are already projectKey(" + projectKey + ")");
            return false;
        }

        // 2. If there are already instance of default manager with same project key
        if (LoggerManager.getInstance().hasLogger(projectKey)) {
            Logger logger = LoggerManager.getInstance().getLogger(projectKey);
            mLoggerMap.put(projectKey, logger);
            return true;
        }

        // 3. Create Logger with project key and the given settings
        LoggerConfiguration config = new LoggerConfiguration.Builder()
                .setAppKey(projectKey)
                .setServiceZone(serviceZone)
                .setSettings(settings)
                .build();

        Logger logger = LoggerManager.getInstance().newLogger(context, config);
        if (logger != null) {
            mLoggerMap.put(projectKey, logger);
        }
        return (logger != null);
    }

    public Logger getLogger(String projectKey) {
        if(!mLoggerMap.containsKey(projectKey)) {
            return null;
        }

        return mLoggerMap.get(projectKey);
    }

    private static class Singleton {
        static final InstanceLoggerManager INSTANCE = new InstanceLoggerManager();
    }
}
