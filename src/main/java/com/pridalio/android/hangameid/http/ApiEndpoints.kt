/*
 * Caches endpoint URLs in preferences, each under a key made of a fixed prefix plus the endpoint
 * name, and builds the config URL for a server type. Either setUrls overload fills the cache from
 * a JSON object or a map; getUrl and hasUrl read it back. clearUrls and hasAllUrls look only at
 * the six names in ENDPOINT_KEYS. Input keys are stored as they are given, so entries outside
 * those six are written but never removed by clearUrls.
 */
package com.pridalio.android.hangameid.http

import android.content.Context
import com.pridalio.android.hangameid.ServerType
import com.pridalio.android.hangameid.util.PreferencesUtil
import haad.Logger
import org.json.JSONObject

/**
 * 설정 API 엔드포인트 URL 관련 처리 작업
 */
class ApiEndpoints {
    companion object {

        const val APP_CALLBACK_URL: String = "https://hangameid/appCallback.nhn"

        const val SIMPLE_LOGIN: String = "simpleLogin"
        const val TOKEN: String = "token"
        const val AUTHORIZE_BY_SNS: String = "authorizeBySns"
        const val VERIFY_MEMBER: String = "verifyMember"
        const val WITHDRAWAL: String = "withdrawal"
        const val WITHDRAWAL_COMPLETE: String = "withdrawalComplete"
        const val HSP: String = "hsp"
        const val GET_PHONE_NUMBER: String = "getPhoneNumber"
        const val GET_PAYCO_SMS_AUTH_INFO: String = "getPaycoSmsAuthInfo"
        const val CLOSE_VIEW: String = "closeView"

        /**
         * The six endpoints that hasAllUrls requires and clearUrls removes; the other endpoint
         * constants above are not in this list.
         */
        private val ENDPOINT_KEYS = arrayOf(
            SIMPLE_LOGIN,
            TOKEN,
            AUTHORIZE_BY_SNS,
            VERIFY_MEMBER,
            WITHDRAWAL,
            WITHDRAWAL_COMPLETE
        )

        fun clearUrls(context: Context) {
            val prefUtil = PreferencesUtil
            for (endpointKey in ENDPOINT_KEYS) {
                if (prefUtil.contains(context, buildUrlKey(endpointKey))) {
                    prefUtil.removeKey(context, buildUrlKey(endpointKey))
                }
            }
        }

        fun setUrls(context: Context, jsonObject: JSONObject) {
            val prefUtil = PreferencesUtil
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val endpointKey: String = keys.next()
                // The old value is removed before the write, so if the write below fails, the key
                // is left absent rather than stale.
                if (prefUtil.contains(context, buildUrlKey(endpointKey))) {
                    prefUtil.removeKey(context, buildUrlKey(endpointKey))
                }

                try {
                    // A failure here is only logged, and the loop goes on with the next key.
                    val value: String? = jsonObject.getString(endpointKey)
                    prefUtil.putValue(context, buildUrlKey(endpointKey), value, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(ApiUrlConstants.LOG_TAG, ApiUrlConstants.SET_URLS_ERROR_MESSAGE + e.message)
                }
            }
        }

        fun setUrls(context: Context, urls: Map<String, String>) {
            val prefUtil = PreferencesUtil
            for (entry in urls.entries) {
                val key = entry.key
                if (prefUtil.contains(context, buildUrlKey(key))) {
                    prefUtil.removeKey(context, buildUrlKey(key))
                }

                try {
                    val value: String? = entry.value
                    prefUtil.putValue(context, buildUrlKey(key), value, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(
                        ApiUrlConstants.LOG_TAG,
                        ApiUrlConstants.SET_URLS_ERROR_MESSAGE + e.message
                    )
                }
            }
        }

        fun getUrl(context: Context, key: String): String? {
            // Null is passed as the default value for a key with no stored URL.
            return PreferencesUtil.getString(context, buildUrlKey(key), null, true)
        }

        /**
         * Example: "token" becomes "com.pridalio.android.ixrorio.easylogin.url.token".
         */
        fun buildUrlKey(key: String): String {
            return (ApiUrlConstants.URL_KEY_PREFIX
                    + key)
        }

        /**
         * Only this member of the companion is exposed to Java callers as a static method.
         */
        @JvmStatic
        fun getConfigUrl(serverType: ServerType): String {
            return (ApiUrlConstants.PROTOCOL + "://" + serverType.urlPrefix + ApiUrlConstants.CONFIG_PATH)
        }

        fun hasUrl(context: Context, key: String): Boolean {
            return PreferencesUtil.contains(context, buildUrlKey(key))
        }

        fun hasAllUrls(context: Context): Boolean {
            // Returns false at the first of the six keys with no stored URL; URLs stored under
            // other keys do not count.
            for (endpointKey in ENDPOINT_KEYS) {
                if (!hasUrl(context, endpointKey)) {
                    return false
                }
            }
            return true
        }
    }
}
