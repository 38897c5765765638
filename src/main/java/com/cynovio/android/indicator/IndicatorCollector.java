/*
 * Fills each log with one value per public field of IndicatorProviders, using the field name as
 * the key. Logs go through a LogClient that is created and started on the first collect passing
 * the feature check. collect is synchronized, so the client is created at most once per collector
 * and logs are built one collect at a time.
 */
package com.cynovio.android.indicator;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.indicator.data.IndicatorProvider;
import com.cynovio.android.indicator.data.IndicatorProviders;
import com.cynovio.android.launching.LaunchingInfo;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogClient;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Sends one indicator log per policy with the built-in indicators, under the launching feature
 * policy: nothing when it is off or excludes the indicator type, no log for an excluded group
 * (policy), no value for an excluded field.
 */
public class IndicatorCollector {
    private static final String TAG = "CynoVioIndicator";
    private static final String LOG_TYPE = "indicator";

    private final Context context;
    private final String appKey;
    private LogClient client;

    public IndicatorCollector(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public synchronized void collect(LaunchingInfo launchingInfo, List<String> policies)
            throws MalformedURLException {
        // This check comes before the client is made, so a disabled feature never starts a log
        // thread.
        if (!launchingInfo.isFeatureEnabled() || launchingInfo.getFeatureTypes().contains(LOG_TYPE)) {
            return;
        }
        if (client == null) {
            client = new LogClient(context, null, ApiVersion.V2, appKey, CynoVioSdk.getSdkVersion());
            client.start();
        }
        for (String policy : policies) {
            if (launchingInfo.getFeatureGroups().contains(policy)) {
                continue;
            }
            LogData data = new LogData();
            data.setCategory(LOG_TYPE);
            data.setLevel(LogLevel.INFO);
            data.setMessage(policy);
            // getFields returns every public field, inherited ones included. A field that is not a
            // static IndicatorProvider fails inside the try and is only logged.
            for (Field field : IndicatorProviders.class.getFields()) {
                if (launchingInfo.getFeatureFields().contains(field.getName())) {
                    continue;
                }
                try {
                    data.put(field.getName(), ((IndicatorProvider) field.get(null)).provide(context));
                } catch (Exception e) {
                    CynoVioLog.d(TAG, "No value for " + field.getName() + ": " + e);
                }
            }
            client.log(data);
        }
    }
}
