/*
 * Holds the SDK's process-wide state in one instance: app key, zone, user id, the debug flag, and
 * a session id that also marks it active. initialize builds a LaunchingManager and an
 * IndicatorCollector, hands them to a CoreProcessor, applies any policies set earlier and
 * activates it. Device and setup ids persist in private SharedPreferences, so they survive
 * restarts, while the launched id is new in each process.
 */
package com.cynovio.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovio.android.crash.session.CrashSession;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.launching.LaunchingManager;
import com.cynovio.android.util.LocaleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK instance: app key, zone, identifiers and the session; initializing it activates the
 * indicator collection under the launching policy. Its session is the one crash reports carry.
 */
public class CynoVio implements CrashSession {
    private static final CynoVio INSTANCE = new CynoVio();
    private static final String PREFERENCES = "com.cynovio.sdk";

    /**
     * Fixed for the life of the process and independent of initialize.
     */
    private final String launchedId = UUID.randomUUID().toString();
    private Context context;
    private String appKey;
    private ServiceZone serviceZone;
    private String sessionId;
    private String userId;
    private boolean debugMode;
    private CoreProcessor coreProcessor;
    private List<String> pendingPolicies;

    public static CynoVio getInstance() {
        return INSTANCE;
    }

    /**
     * Runs only once because sessionId doubles as the active flag; later calls return without
     * changing the key or the zone. The context kept is the application context, so it outlives
     * the caller's activity.
     */
    synchronized void initialize(Context context, String appKey, ServiceZone serviceZone) {
        if (isActive()) {
            return;
        }
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        // Set before the processor is built, so isActive is already true while it is being created
        // and activated.
        this.sessionId = UUID.randomUUID().toString();

        LaunchingManager launchingManager = new LaunchingManager(this.context, serviceZone, appKey);
        coreProcessor = new CoreProcessor(this.context, launchingManager,
                new IndicatorCollector(this.context, appKey));
        // Policies given before initialize are applied here, before activate, so they are in place
        // from the start.
        if (pendingPolicies != null) {
            coreProcessor.setOptionalPolicies(pendingPolicies);
        }
        coreProcessor.activate();
    }

    /**
     * Before initialize, only the latest list is kept, and a second early call replaces the first.
     */
    synchronized void setOptionalPolicies(List<String> policies) {
        if (coreProcessor == null) {
            pendingPolicies = policies;
        } else {
            coreProcessor.setOptionalPolicies(policies);
        }
    }

    @Override
    public boolean isActive() {
        return sessionId != null;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getLaunchedId() {
        return launchedId;
    }

    public String getDeviceId(Context context) {
        return storedId(context, "deviceId");
    }

    public String getSetupId(Context context) {
        return storedId(context, "setupId");
    }

    /**
     * Null until initialize has stored a context; after that it is the same stored setup id.
     */
    public String getInstallId() {
        return context == null ? null : getSetupId(context);
    }

    /**
     * The context argument is not used; the result is whatever setUserId last stored, or null.
     */
    public String getAccountId(Context context) {
        return userId;
    }

    public String getRegionCode() {
        return LocaleUtil.getCountry();
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public Map<String, Object> getConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("appKey", appKey);
        // String.valueOf turns an unset zone into the text "null" rather than failing.
        config.put("serviceZone", String.valueOf(serviceZone));
        return config;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    boolean isDebugMode() {
        return debugMode;
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The class-wide lock keeps two first reads of the same key from each generating an id. The
     * first call creates the id, and later calls read it back. apply writes to disk in the
     * background, but the in-memory preferences return the new id right away.
     */
    private static synchronized String storedId(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
