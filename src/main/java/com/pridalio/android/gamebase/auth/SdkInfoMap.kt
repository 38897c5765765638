/*
 * Builds the SDK-side values that each IdP adapter's configuration reads, such as app label,
 * languages, zone, the guest token key, sandbox flag and GBID client id, as one map.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.cache.AuthProviderConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** The SDK's side of each IdP configuration (AuthProviderConfiguration reads these keys). */
class SdkInfoMap(isSandbox: Boolean, launchingInfo: LaunchingInfo?, gbidClientId: String?) : HashMap<String, Any?>() {
    /**
     * Values are read once from GamebaseSystemInfo when the map is built, so later changes to
     * language or zone do not show up in it.
     */
    init {
        val info = GamebaseSystemInfo.getInstance()
        val context = info.applicationContext
        // Gives null instead of failing when no application context is set.
        put(AuthProviderConfiguration.APP_NAME, context?.applicationInfo?.loadLabel(context.packageManager)?.toString())
        put(AuthProviderConfiguration.DEVICE_LANGUAGE_CODE, info.deviceLanguageCode)
        put(AuthProviderConfiguration.DISPLAY_LANGUAGE_CODE, info.displayLanguageCode)
        put(AuthProviderConfiguration.ZONE_TYPE, info.zoneType)
        put(AuthProviderConfiguration.IS_DEBUG_MODE, false)
        put(AuthProviderConfiguration.GUEST_ACCESS_TOKEN, AuthProviderManager.guestUuidKey)
        put(AuthProviderConfiguration.IS_SANDBOX, isSandbox)
        put(AuthProviderConfiguration.GBID_CLIENT_ID, gbidClientId)
    }
}
