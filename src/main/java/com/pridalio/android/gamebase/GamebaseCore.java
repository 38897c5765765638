/*
 * Holds the SDK's process-wide state in one eagerly built singleton: the application context, the
 * last activity as a weak reference, the feature modules and the LaunchingManager. initialize sets
 * the initialized flag to false, sets up the context-bound helpers, opens the gateway WebSocket
 * from a manifest URL, then starts the LaunchingManager. Only when its first result arrives
 * without error is the flag set and auth set up, and the launching and alert popups are shown
 * before the game's callback runs on the main thread. Server pushes of type "launching" make the
 * manager ask for the status again, and onActivityResult hands each result to the popups, the auth
 * providers and the web view close callback.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.GamebaseAuth;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable;
import com.pridalio.android.gamebase.base.util.ManifestUtilityKt;
import com.pridalio.android.gamebase.alert.AlertNoticePopup;
import com.pridalio.android.gamebase.base.DebugSettings;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable;
import com.pridalio.android.gamebase.build.AnalyticsTracker;
import com.pridalio.android.gamebase.build.ImageNoticeManager;
import com.pridalio.android.gamebase.build.LifecycleTracker;
import com.pridalio.android.gamebase.build.ObserverManager;
import com.pridalio.android.gamebase.build.StorageKeys;
import com.pridalio.android.gamebase.community.GamebaseCommunity;
import com.pridalio.android.gamebase.contact.GamebaseContact;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.gamenotice.GamebaseGameNotice;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.LaunchingProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launchinglisteners.LaunchingInfoListeners;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.presence.HeartbeatScheduler;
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
    /**
     * Error domain given to GamebaseError for the errors built here.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";
    /** Manifest meta-data holding the gateway's WebSocket URL. */
    public static final String GATEWAY_URL_KEY = "com.gamebase.gateway.url";
    /**
     * 2 * 60 * 1000 = 120000 ms, passed to LaunchingManager as its first argument.
     */
    private static final long STATUS_CHECK_PERIOD_MILLIS = 2 * 60 * 1000L;
    /**
     * 5 * 60 * 1000 = 300000 ms, passed as LaunchingManager's second argument.
     */
    private static final long LAUNCHING_CACHE_MILLIS = 5 * 60 * 1000L;
    /**
     * Loaded by reflection in getPurchase, so this class compiles without the purchase module.
     */
    private static final String PURCHASE_ADAPTER = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter";
    private static final GamebaseCore INSTANCE = new GamebaseCore();

    /**
     * Used to post replies and popups onto the main thread, whatever thread the launching result
     * arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared list given to LaunchingManager; initialize adds the WebSocket and the auth provider
     * manager to it.
     */
    private final LaunchingInfoListeners launchingInfoListeners = new LaunchingInfoListeners();
    /**
     * volatile, so a read from another thread sees the value set inside the launching callback.
     */
    private volatile boolean initialized;
    private Context applicationContext;
    /**
     * Weak, so the cache does not keep a finished activity in memory; it starts empty, so
     * getLastCachedActivity may return null.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);
    private LaunchingManager launchingManager;
    private GamebaseInternalReport internalReport;
    private GamebaseAuth auth;
    private GamebaseToastPush push;
    private GamebasePurchasable purchase;
    private NetworkManager networkManager;

    /** Marks the wrapper methods that store the activity, answer through a callback, use a module. */
    public @interface UsesActivity {}
    public @interface UsesCallback {}
    public @interface UsesAdapter {}
    private final DebugSettings debugSettings = new DebugSettings();
    private final AnalyticsTracker analyticsTracker = new AnalyticsTracker(GamebaseWebSocket.getInstance());
    private final HeartbeatScheduler heartbeat = new HeartbeatScheduler();
    private final LaunchingStatusPopup launchingStatusPopup = new LaunchingStatusPopup();
    private final AlertNoticePopup alertNoticePopup = new AlertNoticePopup();
    /**
     * Marks the web view activity; onActivityResult runs webViewCloseCallback only for this code.
     */
    private static final int REQUEST_CODE_WEB_VIEW = 38293;
    /**
     * Holds at most one pending close callback.
     */
    private GamebaseCallback webViewCloseCallback;
    private final ImageNoticeManager imageNotice = new ImageNoticeManager(GamebaseWebSocket.getInstance());
    private final WebViewManager webViewManager = new WebViewManager();
    private final GamebaseTerms terms = new GamebaseTerms(webViewManager);
    private final GamebaseContact contact = new GamebaseContact(webViewManager);
    private final GamebaseCommunity community = new GamebaseCommunity(webViewManager);
    private final GamebaseGameNotice gameNotice = new GamebaseGameNotice(webViewManager);

    /** Marks an API that takes the game's activity. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityApi {
    }

    /** Marks an API backed by Gamebase's own service (1st party) or by an outside one (3rd party). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gamebase1stParty {
    }

    /**
     * Supplies LaunchingManager with the user id (null until auth exists), the last notice check
     * time from preferences (0 if never stored) and the guest UUID.
     */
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

    /** Marks an API that passes data on to a tracker outside Gamebase. */
    public @interface Gamebase3rdParty {
    }

    private GamebaseCore() {
        // The gateway pushes "launching" when the launching status changes: check it now. Every
        // other push goes to the event handlers under its type.
        ServerPushCenter.getInstance().addListener(push -> {
            if (!"launching".equals(push.type)) {
                GamebaseEventHandlerManager.dispatchEvent(new GamebaseEventMessage(push.type, push.payload));
            } else if (launchingManager != null) {
                launchingManager.requestLaunchingStatus(null);
            }
        });
    }

    public static GamebaseCore getInstance() {
        return INSTANCE;
    }

    /** Launching status codes 200-299 let the game be played. */
    public static boolean isPlayable(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isPlayableStatusCode(int statusCode) {
        // Same test as isPlayable under a second name.
        return isPlayable(statusCode);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The login module, made at the first initialize. */
    public GamebaseAuth getAuth() {
        return auth;
    }

    /** The purchase module: the IAP adapter when it is in the build, else null. */
    public synchronized GamebasePurchasable getPurchase() {
        // The lookup is tried only while purchase is null, so if the class is missing, every call
        // tries again and logs another warning; synchronized keeps two threads from building two
        // adapters.
        if (purchase == null) {
            try {
                // Needs a no-argument constructor that can be called from here; any reflection
                // failure leaves purchase null.
                purchase = (GamebasePurchasable) Class.forName(PURCHASE_ADAPTER).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Logger.w(TAG, "No purchase module: " + e);
            }
        }
        return purchase;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public GamebaseInternalReport getInternalReport() {
        return internalReport;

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
        // Null is ignored, so the previous activity stays cached.
        if (activity != null) {
            lastActivity = new WeakReference<>(activity);
        }
    }

    public Activity getLastCachedActivity() {
        return lastActivity.get();
    }

    /** The push module, or null before initialize. */
    public synchronized GamebaseToastPush getPush() {
        // Built on the first call after initialize; before initialize, or while a new initialize
        // is pending, this returns null, though a module made earlier is kept.
        if (initialized && push == null) {
            push = new GamebaseToastPush();
        }
        return initialized ? push : null;
    }

    public void addLaunchingInfoListener(LaunchingInfoListener listener) {
        launchingInfoListeners.add(listener);
    }

    /** Hands an activity result to the launching popups, the IdP adapters and the web view that wait for one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popups and auth providers get every result whatever its requestCode; only the web
        // view branch below checks the code here.
        launchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        alertNoticePopup.handleActivityResult(requestCode, resultCode, data);
        if (auth != null) {
            auth.getProviderManager().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_WEB_VIEW && webViewCloseCallback != null) {
            // Cleared before the call, so it runs once, and a callback that opens another web view
            // stores a new one that this run does not wipe.
            GamebaseCallback callback = webViewCloseCallback;
            webViewCloseCallback = null;
            callback.onCallback(null);
        }
    }

    void startActivityForResult(Activity activity, Intent intent, GamebaseCallback onClose) {
        // Replaces any earlier pending callback, which then never runs.
        webViewCloseCallback = onClose;
        activity.startActivityForResult(intent, REQUEST_CODE_WEB_VIEW);
    }

    /** The launching popup for the status, then the alert notice if there is one; then onClosed. */
    private void showLaunchingPopups(Activity activity, LaunchingInfo info, Runnable onClosed) {
        // The alert notice waits for the status popup's completion runnable, so the two show one
        // after the other and onClosed runs once, after the last of them closes.
        launchingStatusPopup.handleLaunchingInfo(activity, info, () -> {
            if (info.getAlertNotice() == null) {
                onClosed.run();
            } else {
                alertNoticePopup.show(activity, info.getAlertNotice(), onClosed::run);
            }
        });
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public GamebaseLanguage getLanguageSettings() {
        return GamebaseSystemInfo.getInstance().getGamebaseLanguage();
    }

    public ImageNoticeManager getImageNotice() {
        return imageNotice;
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
        // Unlike initialize, this reply runs on the caller's thread, and callback must not be null
        // because this branch calls it directly.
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
        // Every reply to the game goes through this: it is posted to the main thread and skipped
        // when the game passed no callback.
        GamebaseDataCallback<LaunchingInfo> reply = (info, exception) -> mainHandler.post(() -> {
            if (callback != null) {
                callback.onCallback(info, exception);
            }
        });
        // Checked before any state changes, so a call with bad arguments leaves a running SDK as
        // it was.
        if (activity == null || configuration == null || ValidationUtil.isNullOrEmpty(configuration.getAppId())) {
            Logger.w(TAG, "initialize() : activity, configuration and appId are required");
            reply.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER,
                    "initialize() : activity, configuration and appId are required"));
            return;
        }
        // Cleared first, so other APIs see the SDK as not initialized while this runs; the old
        // manager is stopped so that two never run at once.
        initialized = false;
        if (launchingManager != null) {
            launchingManager.stop();
        }
        setActivity(activity);
        // Built only when the application context differs, so repeated initialize calls in one app
        // reuse one NetworkManager and its listener.
        if (applicationContext != activity.getApplicationContext()) {
            // One network receiver for the application: its type changes go to the observers.
            networkManager = new NetworkManager(activity.getApplicationContext());
            networkManager.setListener(type -> ObserverManager.INSTANCE.notifyData(
                    new ObserverData("network", type, networkManager.getCurrentNetworkTypeName())));
        }
        applicationContext = activity.getApplicationContext();
        LifecycleTracker.INSTANCE.startTracking(activity.getApplication());
        PreferencesUtil.initialize(applicationContext);
        GamebaseSystemInfo.getInstance().initialize(applicationContext, configuration);
        // Rebuilt on every initialize call with the configured zone type.
        internalReport = new GamebaseInternalReport(applicationContext, null, configuration.getZoneType(), null);
        GamebaseInternalReportKt.initGameInfo(applicationContext);

        // A pair of URL and error: a non-null second value means the meta-data could not be read.
        Pair<String, GamebaseException> url = ManifestUtilityKt.getManifestString(applicationContext, GATEWAY_URL_KEY, null, true);
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        // A manifest error wins; otherwise the WebSocket's own initialize result decides, with
        // null meaning success.
        GamebaseException error = url.getSecond() != null ? url.getSecond()
                : webSocket.initialize(applicationContext, Collections.singletonList(url.getFirst()));
        // On this early return initialized stays false and no new launching manager is started.
        if (error != null) {
            reply.onCallback(null, error);
            return;
        }
        webSocket.setListener(webSocket::handleServerMessage);
        webSocket.connect(null);
        // Added on each run that gets this far, while the auth provider manager below is added
        // only once, with the first GamebaseAuth.
        launchingInfoListeners.add(webSocket);
        // GamebaseAuth is created once and kept across initialize calls.
        if (auth == null) {
            auth = new GamebaseAuth();
            addLaunchingInfoListener(auth.getProviderManager());
        }
        heartbeat.start();

        // Each status the manager reports becomes an ObserverData of type "launching" with its
        // code and message.
        launchingManager = new LaunchingManager(STATUS_CHECK_PERIOD_MILLIS, LAUNCHING_CACHE_MILLIS,
                status -> ObserverManager.INSTANCE.notifyData(new ObserverData("launching", status.getCode(), status.getMessage())),
                launchingInfoListeners);
        launchingManager.setProvider(launchingProvider);
        launchingManager.start((info, exception) -> {
            // Set from the launching result, before the popups appear and before the game's
            // callback runs.
            initialized = exception == null;
            if (initialized) {
                // An auth setup error is only logged; initialize still reports success.
                GamebaseException authError = auth.initialize(activity, info);
                if (authError != null) {
                    Logger.w(TAG, "initialize() : " + authError);
                }
            }
            if (exception != null) {
                // A failure skips the popups, and info is passed along with the error.
                reply.onCallback(info, exception);
                return;
            }
            // The popups need the main thread; the game's callback runs only after the last popup
            // closes.
            mainHandler.post(() -> showLaunchingPopups(activity, info, () -> reply.onCallback(info, null)));
        });
    }
}
