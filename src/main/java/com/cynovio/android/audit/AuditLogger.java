/*
 * Keeps one process-wide audit logger that stamps every log with app, OS, device, setup, launch
 * and country details and forwards it to a LogClient. getInstance creates the instance lazily
 * under LOCK on the first call. The constructor reads all details once, so later changes to them
 * are not seen. createLogger starts the client at once; if the client constructor throws
 * MalformedURLException, the client stays null and log drops every call.
 */
package com.cynovio.android.audit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cynovio.android.CynoVio;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogClient;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * The {@code AuditLogger} class sends audit logs enriched with app and device details.
 */
public class AuditLogger {
    private static final String LOG_TAG = "AuditLogger";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String VERSION = "1.12.1";
    private static final String OS_NAME = "Android";
    private static final String ENDPOINT_URL = StringMerger.mergeStrings("hts/ailgcahcodtatcm", "tp:/p-onrs.lu.os.o");

    private static final ApiVersion API_VERSION = ApiVersion.V2;
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    private static final Object LOCK = new Object();

    private static AuditLogger instance;

    private final LogClient logger;
    private final String packageName;
    private final String appName;
    private final String appVersion;
    private final String deviceId;
    private final String setupId;
    private final String launchedId;
    /**
     * Not final because the locale country replaces it when the SIM country is empty.
     */
    private String countryCode;
    private final String deviceModel;

    private AuditLogger(Context context) {
        this.logger = createLogger(context);
        this. packageName = ApplicationInfo.getPackageName(context);
        this. appName = ApplicationInfo.getLabel(context);
        this. appVersion = ApplicationInfo.getVersionName(context);
        this. deviceId = CynoVio.getInstance().getDeviceId(context);
        this. setupId = CynoVio.getInstance().getSetupId(context);
        this. launchedId = CynoVio.getInstance().getLaunchedId();
        this. countryCode = TelephonyInfo.getSimCountryIso(context);
        this. deviceModel =  DeviceInfo.getDeviceModel();

        // TextUtils.isEmpty is true for both null and "", so a missing SIM country falls back to
        // the locale country.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
    }

    /**
     * Gets an audit logger.
     *
     * @param context the context
     * @return the audit logger
     */
    public static AuditLogger getInstance(Context context) {
        // Only the first caller's context is used. Once the instance exists, later contexts are
        // ignored.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AuditLogger(context);
            }
        }

        return instance;
    }

    private static LogClient createLogger(Context context) {
        LogClient logClient = null;

        try {
            logClient = new LogClient(context.getApplicationContext(), ENDPOINT_URL, API_VERSION,
                    API_KEY, VERSION);

            // start runs only after construction succeeds. A MalformedURLException from the
            // constructor skips it and leaves logClient null, which log treats as a no-op.
            logClient.start();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return logClient;
    }

    /**
     * Requests sending a log with the app and device details attached.
     *
     * @param category category name
     * @param level Log level
     * @param message log message
     * @param params extra parameters
     */
    public void log(String category, LogLevel level, String message, Map<String, Object> params) {
        // With no client, the log request is dropped without error.
        if (logger == null) {
            return;
        }

        LogData data = new LogData();
        data.setCategory(category);
        data.setLevel(level);
        data.setMessage(message);
        data.put("appID", packageName);
        data.put("appName", appName);
        data.put("appVersion", appVersion);
        data.put("os", OS_NAME);
        data.put("osVersion", OS_VERSION);
        data.put("deviceID", deviceId);
        data.put("setupID", setupId);
        data.put("launchedID", launchedId);
        data.put("countryCode", countryCode);
        data.put("deviceModel", deviceModel);

        // A null params map is allowed and adds nothing beyond the standard fields.
        if (params != null) {
            data.putAll(params);
        }

        logger.log(data);
    }
}
