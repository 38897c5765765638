/*
 * Sends log entries through a lazily created process-wide instance that tags each entry with fixed
 * SDK, app, OS and device fields gathered once at construction. getInstance builds the instance on
 * its first call. createLogger reuses or registers a Logger under a fixed app key. log then adds
 * the caller's fields after the standard ones and hands the entry to that Logger. If the Logger
 * cannot be created, logging does nothing.
 */
package logging;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;

import java.util.Map;

public class IapLogWrapper {
    private static final String LOGGER_APP_KEY = "YOUR_LOGGER_APP_KEY";

    private static final String OTHER_KEY = "YOUR_OTHER_APP_KEY";

    private static final String SDK_VERSION = "2.1.0";
    private static final String OS_NAME = "Android";
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    private static IapLogWrapper instance;
    private static final Object LOCK = new Object();

    private final Logger logger;

    private final String appId;
    private final String appName;
    private final String appVersion;
    private final String deviceId;
    private final String countryCode;
    private final String deviceModel;

    /**
     * Values are captured once. The country comes from the SIM's ISO code and falls back to the
     * locale's country when that code is empty.
     */
    private IapLogWrapper(Context context) {
        logger = createLogger(context);
        appId = ApplicationInfo.getPackageName(context);
        appName = ApplicationInfo.getLabel(context);
        appVersion = ApplicationInfo.getVersionName(context);
        deviceId = CynoVioSdk.getDeviceId(context);

        final String simCountry = TelephonyInfo.getSimCountryIso(context);
        countryCode = (TextUtils.isEmpty(simCountry)) ? LocaleUtil.getCountry() : simCountry;
        deviceModel = DeviceInfo.getDeviceModel();
    }

    /**
     * The lock lets only one instance be built. The context from the first call supplies every
     * field, and later calls return that instance whatever context they pass.
     */
    public static IapLogWrapper getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new IapLogWrapper(context);
            }
        }

        return instance;
    }

    /**
     * Creates a Logger for given context.
     *
     * @param context context
     * @return Logger, or null if it could not be created
     */
    private static Logger createLogger(Context context) {
        // A Logger already registered under the key is reused, so building again does not register
        // a second one. A new Logger is bound to the application context rather than to the
        // caller's context.
        final ServiceZone zone = ServiceZone.REAL;
        Logger logger = null;
        try {
            if (LoggerManager.getInstance().hasLogger(LOGGER_APP_KEY)) {
                logger = LoggerManager.getInstance().getLogger(LOGGER_APP_KEY);
            } else {
                final LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                        .setAppKey(LOGGER_APP_KEY)
                        .setServiceZone(zone)
                        .build();
                logger = LoggerManager.getInstance().newLogger(context.getApplicationContext(), configuration);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the Logger null so that log does
            // nothing.
            e.printStackTrace();
        }

        return logger;
    }

    public void log(String logType, LogLevel level, String message, Map<String, Object> userFields) {
        if (logger != null) {
            LogEntry.Builder builder = LogEntry.newBuilder()
                    .setLogType(logType)
                    .setLogLevel(level)
                    .setLogMessage(message)
                    .setUserField("iapSdkVersion", SDK_VERSION)
                    .setUserField("appID", appId)
                    .setUserField("appName", appName)
                    .setUserField("appVersion", appVersion)
                    .setUserField("os", OS_NAME)
                    .setUserField("osVersion", OS_VERSION)
                    .setUserField("deviceID", deviceId)
                    .setUserField("countryCode", countryCode)
                    .setUserField("deviceModel", deviceModel);

            // Caller fields are applied after the standard ones; a null map sends only the
            // standard fields.
            if (userFields != null) {
                builder.setUserFields(userFields);
            }

            LogEntry logEntry = builder.build();
            logger.log(logEntry);
        }
    }
}
