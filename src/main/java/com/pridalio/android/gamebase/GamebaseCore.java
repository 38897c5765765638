package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.GamebaseAuth;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.ManifestUtilityKt;
import com.pridalio.android.gamebase.build.StorageKeys;
import com.pridalio.android.gamebase.community.GamebaseCommunity;
import com.pridalio.android.gamebase.contact.GamebaseContact;
import com.pridalio.android.gamebase.gamenotice.GamebaseGameNotice;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.LaunchingProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListeners;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.util.ValidationUtil;
import com.pridalio.android.gamebase.webview.WebViewManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Collections;

import kotlin.Pair;

/**
 * The SDK's state: initialization, the gateway connection and launching; every API checks
 * isInitialized() first.
 */
public final class GamebaseCore {
    private static final String TAG = "GamebaseCore";
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";
    /** Manifest meta-data holding the gateway's WebSocket URL. */
    public static final String GATEWAY_URL_KEY = "com.gamebase.gateway.url";
    private static final long STATUS_CHECK_PERIOD_MILLIS = 2 * 60 * 1000L;
    private static final long LAUNCHING_CACHE_MILLIS = 5 * 60 * 1000L;
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LaunchingInfoListeners launchingInfoListeners = new LaunchingInfoListeners();
    private volatile boolean initialized;
    private Context applicationContext;
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);
    private LaunchingManager launchingManager;
    private GamebaseAuth auth;
    private final WebViewManager webViewManager = new WebViewManager();
    private final GamebaseTerms terms = new GamebaseTerms(webViewManager);
    private final GamebaseContact contact = new GamebaseContact(webViewManager);
    private final GamebaseCommunity community = new GamebaseCommunity(webViewManager);
    private final GamebaseGameNotice gameNotice = new GamebaseGameNotice(webViewManager);

    /** Marks an API that takes the game's activity. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityApi {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UsesActivity {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UsesCallback {
    }

    /** Marks an API backed by Gamebase's own service (1st party) or by an outside one (3rd party). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gamebase1stParty {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Gamebase3rdParty {
    }

    private final LaunchingProvider launchingProvider = new LaunchingProvider() {
        @Override
        public String getUserId() {
            return auth == null ? null : auth.getUserID();
        }

        @Override
        public long getLastCheckedNoticeTime() {
            return PreferencesUtil.getLong(StorageKeys.launchingLastCheckedNoticeTime, 0);
        }

        @Override
        public String getGuestUuid() {
            return GamebaseSystemInfo.getInstance().getGuestUUID();
        }
    };

    public static GamebaseCore getInstance() {
        return INSTANCE;
    }

    /** Launching status codes 200-299 let the game be played. */
    public static boolean isPlayable(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isPlayableStatusCode(int statusCode) {
        return isPlayable(statusCode);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The login module, made at the first initialize. */
    public GamebaseAuth getAuth() {
        return auth;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public WebViewManager getWebViewManager() {
        return webViewManager;
    }

    public GamebaseTerms getTerms() {
        return terms;
    }

    public GamebaseContact getContact() {
        return contact;
    }

    public GamebaseCommunity getCommunity() {
        return community;
    }

    public GamebaseGameNotice getGameNotice() {
        return gameNotice;
    }

    public void setActivity(Activity activity) {
        if (activity != null) {
            lastActivity = new WeakReference<>(activity);
        }
    }

    public Activity getLastCachedActivity() {
        return lastActivity.get();
    }

    public void addLaunchingInfoListener(LaunchingInfoListener listener) {
        launchingInfoListeners.add(listener);
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingManager == null ? null : launchingManager.getLaunchingInfo();
    }

    /** The status last received, without asking the server. */
    public LaunchingStatus getLaunchingStatus() {
        LaunchingInfo info = getLaunchingInfo();
        return info == null ? null : info.getStatus();
    }

    public void requestLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        if (!initialized) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            return;
        }
        launchingManager.requestLaunchingStatus(callback);
    }

    /**
     * Reads the gateway URL from the manifest, connects, fetches the launching info and starts the
     * status checks. The callback gets the launching info, on the main thread.
     */
    public void initialize(Activity activity, GamebaseConfiguration configuration,
                           GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseDataCallback<LaunchingInfo> reply = (info, exception) -> mainHandler.post(() -> {
            if (callback != null) {
                callback.onCallback(info, exception);
            }
        });
        if (activity == null || configuration == null || ValidationUtil.isNullOrEmpty(configuration.getAppId())) {
            Logger.w(TAG, "initialize() : activity, configuration and appId are required");
            reply.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER,
                    "initialize() : activity, configuration and appId are required"));
            return;
        }
        initialized = false;
        if (launchingManager != null) {
            launchingManager.stop2();
        }
        setActivity(activity);
        applicationContext = activity.getApplicationContext();
        PreferencesUtil.initialize(applicationContext);
        GamebaseSystemInfo.getInstance().initialize(applicationContext, configuration);

        Pair<String, GamebaseException> url = ManifestUtilityKt.getManifestString(applicationContext, GATEWAY_URL_KEY, null, true);
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        GamebaseException error = url.getSecond() != null ? url.getSecond()
                : webSocket.initialize(applicationContext, Collections.singletonList(url.getFirst()));
        if (error != null) {
            reply.onCallback(null, error);
            return;
        }
        webSocket.setListener(webSocket::handleServerMessage);
        webSocket.connect(null);
        launchingInfoListeners.add(webSocket);
        if (auth == null) {
            auth = new GamebaseAuth();
            addLaunchingInfoListener(auth.getProviderManager());
        }

        launchingManager = new LaunchingManager(STATUS_CHECK_PERIOD_MILLIS, LAUNCHING_CACHE_MILLIS,
                status -> Logger.i(TAG, "Launching status changed: " + status.getCode()), launchingInfoListeners);
        launchingManager.setProvider(launchingProvider);
        launchingManager.start2((info, exception) -> {
            initialized = exception == null;
            if (initialized) {
                GamebaseException authError = auth.initialize(activity, info);
                if (authError != null) {
                    Logger.w(TAG, "initialize() : " + authError);
                }
            }
            reply.onCallback(info, exception);
        });
    }
}
