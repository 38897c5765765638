/*
 * Keeps all configuration for one auth provider in a single mutable string-keyed map, with each
 * section stored under a fixed companion key. The constructor stores the SDK info, launching IdP
 * info and remote settings, and later setters and putExtra add or overwrite entries in the same
 * map. Each getter reads one section, checks that it is a Map, converts its keys to Strings, then
 * casts a single field. A missing or wrongly typed section or field gives null, false or an empty
 * map instead of an exception. The IdP additional info is stored as a JSON string and is parsed
 * again on every read before it is merged with the user-supplied additional info.
 */
package com.pridalio.android.gamebase.auth.cache

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util.ValidationUtil
import com.pridalio.android.gamebase.validation.ArgumentValidator
import com.pridalio.android.gamebase.localization.LocalizedStringContainer
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "AuthProviderConfiguration"

private const val CLIENT_SECRET = "clientSecret"
private const val SERVICE_ID = "serviceId"
private const val CALLBACK_URL = "callbackUrl"
private const val LOGIN_WEB_VIEW = "loginWebView"
private const val LOGIN_WEB_VIEW_TITLE = "title"
private const val LOGIN_WEB_VIEW_TITLE_BG_COLOR = "titleBgColor"
private const val LOGIN_WEB_VIEW_TITLE_TEXT_COLOR = "titleTextColor"
private const val ADDITIONAL = "additional"
private const val LOG = "log"

class AuthProviderConfiguration {
    /**
     * Every accessor reads or writes this map through the companion keys, so a section replaced by
     * a setter or by putExtra is seen at once by all getters.
     */
    private val infoMap: MutableMap<String, Any?>
    val providerName: String

    constructor(
        providerName: String,
        sdkInfo: Map<String, Any?>,
        launchingIdpInfo: Map<String, Any?>,
        remoteSettings: Map<String, Any?>?,
    ) {
        this.providerName = providerName
        this.infoMap = HashMap()
        // The check runs before any section is stored; a null sdkInfo, launchingIdpInfo or
        // remoteSettings argument leaves that section absent.
        ArgumentValidator.checkNotNullOrEmpty(providerName, "providerName")
        setSdkInfo(sdkInfo)
        setLaunchingIdpInfo(launchingIdpInfo)
        setRemoteSettings(remoteSettings)
    }

    /**
     * Returns the live map instance under a read-only type, not a copy, so later setters change
     * what the caller sees.
     */
    fun getInfoMap(): Map<String, Any?> {
        return infoMap
    }

    fun getUserAdditionalInfo(): Map<String, Any?>? {
        // Null keys pass the String? check and are kept. A single key of any other type makes the
        // whole result null, e.g. {"a":1, 2:3} gives null.
        val mapFromInfo: Map<*, *>? = infoMap[userAdditionalInfoKey] as? Map<*, *>
        return mapFromInfo?.let { map ->
            val containsString = map.keys.all { key -> key is String? }
            if (containsString) map.mapKeys { it.key as? String } as Map<String, Any?> else null
        }
    }

    /**
     * The non-local return inside the inline mapKeys exits the getter. Unlike
     * getUserAdditionalInfo, a null key also yields null here, because null as? String is null.
     */
    val launchingIdpInfo: Map<String, Any?>? get() {
        val isLaunchingIdpInfoInvalid =
            isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val anyMap = infoMap[launchingIdpKey] as? Map<*, *>
            anyMap?.let { map ->
                // A key that is not a String invalidates the whole map
                map.mapKeys { entry -> entry.key as? String ?: return null }
            }
        }
    }

    val clientId: String? get() {
        // launchingIdpInfo repeats this map check, so both paths give null when the IdP section is
        // absent or is not a Map.
        val isLaunchingIdpInfoInvalid = isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val launchingIdpInfo = launchingIdpInfo
            // Only a String value is returned; a number or any other type stored under the key
            // gives null.
            launchingIdpInfo?.get(CLIENT_ID) as? String
        }
    }

    val clientSecret: String? get() {
        val isLaunchingIdpInfoInvalid = isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val launchingIdpInfo = launchingIdpInfo
            launchingIdpInfo?.get(CLIENT_SECRET) as? String
        }
    }

    fun getServiceId(): String? {
        val isLaunchingIdpInfoInvalid = isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val launchingIdpInfo = launchingIdpInfo
            launchingIdpInfo?.get(SERVICE_ID) as? String
        }
    }

    fun getCallbackUrl(): String? {
        val isLaunchingIdpInfoInvalid = isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val launchingIdpInfo = launchingIdpInfo
            launchingIdpInfo?.get(CALLBACK_URL) as? String
        }
    }

    /**
     * Reads the nested loginWebView map inside the IdP section, under the same key rule as
     * getUserAdditionalInfo: null keys are kept, and any other non-String key gives null.
     */
    private fun getLoginWebViewInfo(): Map<String, Any?>? {
        val isLaunchingIdpInfoInvalid =
            isInvalidMapData(infoMap[launchingIdpKey])
        return if (isLaunchingIdpInfoInvalid) {
            null
        } else {
            val launchingIdpInfo = launchingIdpInfo
            val mapFromInfo = launchingIdpInfo?.get(LOGIN_WEB_VIEW) as? Map<*, *>
            mapFromInfo?.let { map ->
                val containsString = map.keys.all { key -> key is String? }
                if (containsString) map.mapKeys { entry -> entry.key as? String } as Map<String, Any?> else null
            }
        }
    }

    fun getLoginWebViewTitle(): String? {
        val loginWebViewInfo = getLoginWebViewInfo()
        return loginWebViewInfo?.get(LOGIN_WEB_VIEW_TITLE) as? String
    }

    fun getLoginWebViewTitleBgColor(): String? {
        val loginWebViewInfo = getLoginWebViewInfo()
        val titleBgColor = loginWebViewInfo?.get(LOGIN_WEB_VIEW_TITLE_BG_COLOR) as? String
        return normalizeColor(titleBgColor)
    }

    fun getLoginWebViewTitleTextColor(): String? {
        val loginWebViewInfo = getLoginWebViewInfo()
        val titleTextColor =
            loginWebViewInfo?.get(LOGIN_WEB_VIEW_TITLE_TEXT_COLOR) as? String
        return normalizeColor(titleTextColor)
    }

    /**
     * Turns a server color in RRGGBB or RRGGBBAA order into the #AARRGGBB order used on Android.
     * For example "#12ABEF" gives "#FF12ABEF" and "12ABEF80" gives "#8012ABEF". Every '#' in the
     * string is removed before its length is checked.
     */
    private fun normalizeColor(serverColor: String?): String? {
        if (serverColor == null) return null

        val colorStringWithoutHash = serverColor.replace("#", "")

        return if (colorStringWithoutHash.length == 6) {
            "#FF$colorStringWithoutHash"
        } else if (colorStringWithoutHash.length == 8) {
            val colorString = colorStringWithoutHash.substring(0, 6)
            val alphaString = colorStringWithoutHash.substring(6, 8)
            "#$alphaString$colorString"
        } else {
            // Any length other than 6 or 8 is logged, and the input is returned unchanged, still
            // with its '#'.
            Logger.w(
                TAG,
                "Can't convert server color($serverColor) to Android Color."
            )
            serverColor
        }
    }

    fun removeInfo(key: String?) {
        // Any key can be removed, including a section key; after that, the getters for that
        // section return null.
        if (key == null || key.isEmpty()) return
        infoMap.remove(key)
    }

    /**
     * Returns an empty map, never null, when the IdP section is missing, the "additional" entry is
     * missing or not a String, or parsing fails.
     */
    val additionalInfo: Map<String, Any?> get() {
        val isLaunchingIdpInfoInvalid = isInvalidMapData(infoMap[launchingIdpKey])
        if (isLaunchingIdpInfoInvalid) return HashMap()

        val launchingIdpInfo = launchingIdpInfo
        val jsonString = launchingIdpInfo?.get(ADDITIONAL) as? String

        var additionalInfo: Map<String, Any?>? = null
        // A NullPointerException is swallowed without a log, while JSON and other exceptions are
        // logged; all of them leave additionalInfo null.
        try {
            additionalInfo = if (jsonString == null) HashMap() else JsonUtil.toMap(jsonString)
        } catch (e: NullPointerException) {
        } catch (e: JSONException) {
            Logger.w(
                TAG,
                "[$providerName]: Launching Idp Console Additional Information is invalid."
            )
            Logger.w(TAG, e.toString())
        } catch (e: Exception) {
            Logger.w(
                TAG,
                "[$providerName]: Unexpected exception from getting additional information."
            )
            Logger.w(TAG, e.toString())
        }
        // additionalInfo is still null here only when one of the catch blocks ran.
        return additionalInfo ?: emptyMap()
    }

    /**
     * Same key rule as getUserAdditionalInfo: null keys are kept, and any other non-String key
     * makes the result null.
     */
    fun getRemoteSettings(): Map<String, Any?>? {
        val mapFromInfo =
            infoMap[remoteSettingsKey] as? Map<*, *>
        return mapFromInfo?.let { map ->
            val containsString = map.keys.all { key -> key is String? }
            if (containsString) map.mapKeys { entry -> entry.key as String? } as Map<String, Any?> else null
        }
    }

    /**
     * The keys of the nested log map are not checked. A non-String key becomes a null key, and if
     * several do, mapKeys keeps only the last such entry.
     */
    fun getLogSettings(): Map<String, Any?>? {
        val isRemoteSettingInvalid = isInvalidMapData(infoMap[remoteSettingsKey])
        if (isRemoteSettingInvalid) return null

        val remoteSettings = getRemoteSettings() ?: return null

        return (remoteSettings[LOG] as? Map<*, *>)?.let { logObject ->
            logObject.mapKeys { entry -> entry.key as? String } as Map<String, Any?>
        }
    }

    /**
     * Same rule as launchingIdpInfo: a null or non-String key makes the whole SDK section read as
     * null.
     */
    fun getSdkInfo(): Map<String, Any?>? {
        return (infoMap[sdkKey] as? Map<*, *>)?.let { sdkInfo ->
            // A key that is not a String invalidates the whole map
            sdkInfo.mapKeys { entry -> entry.key as? String ?: return null }
        }
    }

    fun getDeviceLanguageCode(): String? {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(DEVICE_LANGUAGE_CODE) as? String
        }
    }

    fun getDisplayLanguageCode(): String? {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(DISPLAY_LANGUAGE_CODE) as? String
        }
    }

    val zoneType: String? get() {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(ZONE_TYPE) as? String
        }
    }

    /**
     * Only a real Boolean counts. A missing section or a String "true" both give false.
     */
    val isSandbox: Boolean
        get() {
            val sdkInfo = getSdkInfo()
            return sdkInfo?.get(IS_SANDBOX) as? Boolean ?: false
        }

    val isDebugMode: Boolean get() {
        val sdkInfo = getSdkInfo()
        return sdkInfo?.get(IS_DEBUG_MODE) as? Boolean ?: false
    }

    fun getGuestAccessToken(): String? {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(GUEST_ACCESS_TOKEN) as? String
        }
    }

    fun getGbidClientId(): String? {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(GBID_CLIENT_ID) as? String
        }
    }

    fun getGamebaseLoginUrl(): String? {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(GAMEBASE_LOGIN_URL) as? String
        }
    }

    /**
     * Set through setThirdIdPCode; a non-String value stored under the key reads as null.
     */
    val thirdIdPCode: String? get() {
        return infoMap[thirdIdPCodeKey] as? String
    }

    /**
     * Setting null stores a null value under the key rather than removing it; the getter returns
     * null in both cases.
     */
    var thirdAuthProvider: AuthProvider?
        get() {
        return infoMap[thirdAuthProviderKey] as? AuthProvider
    }
        set(authProvider) {
            infoMap[thirdAuthProviderKey] = authProvider
        }

    var thirdAuthProviderConfiguration: AuthProviderConfiguration?
        get() {
        return infoMap[thirdAuthProviderConfigurationKey] as? AuthProviderConfiguration
    }
        set(authProviderConfiguration) {
            infoMap[thirdAuthProviderConfigurationKey] = authProviderConfiguration
        }

    /**
     * A null argument is ignored, so this setter cannot clear the section; removeInfo(sdkKey) does
     * that.
     */
    fun setSdkInfo(newSdkInfo: Map<String, Any?>?) {
        if (newSdkInfo == null) return
        infoMap[sdkKey] = newSdkInfo
    }

    fun setRemoteSettings(remoteSettingMap: Map<String, Any?>?) {
        if (remoteSettingMap == null) return
        infoMap[remoteSettingsKey] = remoteSettingMap
    }

    fun getTokenKind(): String? {
        return infoMap[tokenKindKey] as? String
    }

    fun getLocalizedStringContainer(): LocalizedStringContainer? {
        return infoMap[localizedStringContainerKey] as? LocalizedStringContainer
    }

    val appName: String? get() {
        val isSdkInfoInvalid = isInvalidMapData(infoMap[sdkKey])
        return if (isSdkInfoInvalid) {
            null
        } else {
            val sdkInfo = getSdkInfo()
            sdkInfo?.get(APP_NAME) as? String
        }
    }

    /**
     * The parsed IdP additional info is added last, so it wins on a key clash. For example, user
     * {"a":1} and IdP {"a":2} give a=2.
     */
    val combinedUserInfo: Map<String, Any?> get() {
        val userAdditionalInfo = getUserAdditionalInfo()
        val tempUserAdditionalInfo = userAdditionalInfo?.let { ref -> HashMap(ref) } ?: HashMap()
        val additionalInfo = additionalInfo
        tempUserAdditionalInfo.putAll(additionalInfo)
        return tempUserAdditionalInfo
    }

    /**
     * Expects a list of maps under arrayName. Each entry with a non-empty value under key and
     * under clientId adds one pair, and a later entry with the same key value replaces an earlier
     * one. For example [{"store":"x","clientId":"c1"},{"store":"x","clientId":"c2"}] gives
     * {"x":"c2"}. A non-String value under key or clientId throws ClassCastException.
     */
    fun getClientIdsByArray(
        arrayName: String,
        key: String,
    ): Map<String, String> {
        val launchingIdpInfo = launchingIdpInfo
        val clientIds = HashMap<String, String>()

        if (launchingIdpInfo != null && launchingIdpInfo.containsKey(arrayName)) {
            val clientIdsInfo = launchingIdpInfo[arrayName] as List<Map<String, Any?>>?
            clientIdsInfo?.forEach { idps ->
                if (!ValidationUtil.isNullOrEmpty(idps[key] as String?) &&
                    !ValidationUtil.isNullOrEmpty(idps[CLIENT_ID] as String?)
                ) {
                    clientIds[idps[key] as String] = idps[CLIENT_ID] as String
                }
            }
        }
        return clientIds
    }

    /**
     * A null code is stored as a null value, not removed.
     */
    fun setThirdIdPCode(idPCode: String?) {
        infoMap[thirdIdPCodeKey] = idPCode
    }

    /**
     * Unlike the other setters, null here removes the entry, so getUserAdditionalInfo then returns
     * null.
     */
    fun setUserAdditionalInfo(userAdditionalInfo: Map<String, Any?>?) {
        if (userAdditionalInfo == null) {
            infoMap.remove(userAdditionalInfoKey)
            return
        }
        infoMap[userAdditionalInfoKey] = userAdditionalInfo
    }

    /**
     * This is the reverse of combinedUserInfo: the user additional info is applied last and wins
     * on a key clash. For example, IdP {"a":2} and user {"a":1} give a=1.
     */
    fun getCombinedAdditionalInfo(): Map<String, Any?> {
        val tempAdditionalInfo = HashMap(additionalInfo)
        val userAdditionalInfo = getUserAdditionalInfo()
        userAdditionalInfo?.let { ref -> tempAdditionalInfo.putAll(ref) }
        return tempAdditionalInfo
    }

    /**
     * Serializes the whole map, including nested configuration and provider objects. A
     * JSONException yields the literal text "null", and other exceptions propagate.
     */
    override fun toString(): String {
        return try {
            val jsonObjectToBeToString = JsonUtil.toJSONObject(infoMap) as JSONObject
            jsonObjectToBeToString.toString()
        } catch (e: JSONException) {
            "null"
        }
    }

    fun setTokenKind(tokenKind: String?) {
        infoMap[tokenKindKey] = tokenKind
    }

    /**
     * The null test is covered by the type test, since null is never a Map; any non-map value
     * counts as invalid.
     */
    private fun isInvalidMapData(data: Any?): Boolean {
        return data == null || data !is Map<*, *>
    }

    /**
     * A null value or an empty key is ignored. A section key can be overwritten, e.g.
     * putExtra(sdkKey, "x") makes every SDK getter return null.
     */
    fun putExtra(
        key: String,
        extras: Any?,
    ) {
        if (extras == null) return
        if (key.isEmpty()) return
        infoMap[key] = extras
    }

    /**
     * A null argument is ignored, so the stored IdP section is kept.
     */
    fun setLaunchingIdpInfo(idPInfoMap: Map<String, Any?>?) {
        if (idPInfoMap == null) return
        infoMap[launchingIdpKey] = idPInfoMap
    }

    /**
     * A null container is stored as a null value, so getLocalizedStringContainer returns null.
     */
    fun setLocalizedStringContainer(localizedStringContainer: LocalizedStringContainer?) {
        infoMap[localizedStringContainerKey] = localizedStringContainer
    }

    companion object {
        /**
         * The dotted names are used whole as flat keys of infoMap, not as paths into nested maps.
         */
        const val GAMEBASE_NAME = "GAMEBASE"

        // Keys of the info map
        const val userAdditionalInfoKey = "user.additionalInfo"
        const val launchingIdpKey = "launching.app.idP"
        const val remoteSettingsKey = "launching.tcgbClient.remoteSettings"
        const val sdkKey = "sdk"

        // Keys of the SDK info map
        const val APP_NAME = "appName"
        const val DEVICE_LANGUAGE_CODE = "deviceLanguageCode"
        const val DISPLAY_LANGUAGE_CODE = "displayLanguageCode"
        const val ZONE_TYPE = "zoneType"
        const val IS_DEBUG_MODE = "isDebugMode"
        const val GUEST_ACCESS_TOKEN = "guestAccessToken"
        const val IS_SANDBOX = "isSandbox"
        const val GBID_CLIENT_ID = "gbidClientId"
        const val GAMEBASE_LOGIN_URL = "gamebaseLoginUrl"

        const val thirdIdPCodeKey = "thirdIdPCode"
        const val thirdAuthProviderKey = "thirdAuthProvider"
        const val thirdAuthProviderConfigurationKey = "thirdAuthProviderConfiguration"
        const val CLIENT_ID = "clientId"
        const val tokenKindKey = "tokenKind"
        const val localizedStringContainerKey = "language.localizedstringcontainer"
    }
}
