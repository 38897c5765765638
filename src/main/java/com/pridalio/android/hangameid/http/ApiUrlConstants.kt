/*
 * Holds the pieces joined into the config URL, the prefix that ApiEndpoints puts before each
 * endpoint name, and log text.
 */
package com.pridalio.android.hangameid.http

/**
 * 설정 API URL 및 Key 관련 상수
 */
object ApiUrlConstants {
    const val LOG_TAG: String = "ApiUrl"
    const val PROTOCOL: String = "https"
    const val CONFIG_PATH: String = "accounts.ixrorio.com/oauth2/v4/config.json"
    const val URL_KEY_PREFIX: String = "com.pridalio.android.ixrorio.easylogin.url."
    const val SET_URLS_ERROR_MESSAGE: String = "Exception from 'setUrls' : "
}
