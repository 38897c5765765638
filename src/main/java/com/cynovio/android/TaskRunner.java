package com.cynovio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the UI thread. A task key can be turned off by the app with the manifest
 * meta-data {@code com.cynovio.sdk.<key>} set to false.
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runWithPermission(Context context, String key, Runnable runnable) {
        if (isAllowed(context, key)) {
            runnable.run();
        }
    }

    public boolean isAllowed(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.getBoolean("com.cynovio.sdk." + key, true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
