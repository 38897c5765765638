/*
 * Holds one process-wide instance that gathers what requests and reports need: app values from the
 * configuration, ids kept in preferences, and device and network values read live from the
 * platform. initialize must run before the ids are read, since it sets up the preferences store
 * and the context. Until then the configuration getters give null ("real" for the zone), and the
 * network and carrier getters fall back to "none", "" or an empty array. The display language
 * comes from the language instance, which initialize fills with the SDK's own strings.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.build.StorageKeys;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.util.UuidUtil;

import java.util.Locale;

import kotlin.Pair;

/** The app, device and SDK values that requests and reports carry. */
public final class GamebaseSystemInfo {
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    private static final String SDK_VERSION = "2.81.0";
    private static final String SERVER_API_VERSION = "v1.3";

    private Context applicationContext;
    private GamebaseConfiguration configuration;
    private final GamebaseLanguage language = new GamebaseLanguage();

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    /** Initializes PreferencesUtil too: the guest UUID and device key are kept there. */
    public void initialize(Context context, GamebaseConfiguration configuration) {
        // The application context is kept, not the one passed, so this singleton does not hold an
        // activity.
        this.applicationContext = context.getApplicationContext();
        PreferencesUtil.initialize(applicationContext);
        this.configuration = configuration;
        // Loading the SDK's strings here is what lets the display language follow the device: the
        // device language is chosen only when the loaded strings include it.
        language.load(applicationContext, new Pair<>(GamebaseStringSourceType.ASSET, GamebaseLanguage.SDK_STRINGS_ASSET));
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return language;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getAppId() {
        return configuration == null ? null : configuration.getAppId();
    }

    public String getAppVersion() {
        return configuration == null ? null : configuration.getAppVersion();
    }

    public String getZoneType() {
        return configuration == null ? "real" : configuration.getZoneType();
    }

    public String getStoreCode() {
        return configuration == null ? null : configuration.getStoreCode();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getServerApiVersion() {
        return SERVER_API_VERSION;
    }

    public String getGuestUUID() {
        return storedId(StorageKeys.guestUuid);
    }

    public String getDeviceKey() {
        return storedId(StorageKeys.deviceKey);
    }

    /** A random id made once per install and kept encrypted. */
    private synchronized String storedId(String key) {
        // The method is synchronized so two threads that find no id cannot each make and store a
        // different one; both keys share the lock.
        String id = PreferencesUtil.PreferencesValues.getString(key, null);
        if (id == null) {
            // If randomUuid gives the usual 36-character form, removing its four dashes leaves 32
            // characters.
            id = UuidUtil.randomUuid().replace("-", "");
            PreferencesUtil.PreferencesValues.putString(key, id);
        }
        return id;
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getDisplayLanguageCode() {
        return language.getDisplayLanguageCode();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    /** The engine the game runs on: Unity when its player is in the app. */
    public String getGameEngine() {
        try {
            // Whether the player class is on the classpath decides the answer; a missing class is
            // the expected signal, not an error.
            Class.forName("com.unity3d.player.UnityPlayer");
            return "UNITY";
        } catch (ClassNotFoundException e) {
            return "NATIVE";
        }
    }

    /** The active network's type name; "none" when offline. */
    public String getNetworkName() {
        // No context or no active network gives null, which is reported as "none".
        String name = applicationContext == null ? null : NetworkManager.getNetworkTypeName(applicationContext);
        return name == null ? "none" : name;
    }

    public String getCarrierName() {
        TelephonyManager telephony = applicationContext == null ? null
                : (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a context or a telephony service, the carrier is the empty string.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /** The active network's capability ids; none when offline or before Android 12. */
    public int[] getNetworkCapabilities() {
        ConnectivityManager connectivity = applicationContext == null ? null
                : (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkCapabilities.getCapabilities exists only from API 31, hence the version check. An
        // offline device has no active network and so no capabilities.
        NetworkCapabilities capabilities = connectivity == null || Build.VERSION.SDK_INT < 31 ? null
                : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities == null ? new int[0] : capabilities.getCapabilities();
    }

    public String getCountryCodeOfUSIM() {
        TelephonyManager telephony = applicationContext == null ? null
                : (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // Uppercased with Locale.ROOT so the device locale cannot change the letters: "us" becomes
        // "US" on every device.
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }
}
