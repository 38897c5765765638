/*
 * Fetches the ID service's URL table and sends the SNS authorize requests built on it. fetchConfig
 * POSTs to a config endpoint and stores the returned URLs through ApiEndpoints. The two
 * authorizeBySns functions then look up the "authorizeBySns" URL in that store, so fetchConfig has
 * to have succeeded first. fetchConfig reports through an AuthCallback from a Default-dispatcher
 * coroutine, while the authorize calls are suspend functions returning Result. Both authorize
 * calls build a query with Uri.Builder and share requestJson to send it and parse the reply.
 */
package com.pridalio.android.hangameid.http

import android.content.Context
import android.net.Uri
import com.pridalio.android.hangameid.IxrorioID
import com.pridalio.android.hangameid.IxrorioIDError
import com.pridalio.android.hangameid.IxrorioIDException
import com.pridalio.android.hangameid.TokenType
import com.pridalio.android.hangameid.util.ResourceUtil
import com.pridalio.android.hangameid.util.UserAgentUtil
import haad.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

private const val LOG_TAG = "AuthApi"
private const val CONFIG_URL_META_DATA = "com.pridalio.android.hangameid.configUrl"

// Keys
private const val VERSION_KEY = "version"
/**
 * A config response is accepted only when it has both "version" and "url", and only the object
 * under "url" is kept.
 */
private const val URL_KEY = "url"
private const val INFLOW_KEY = "inflow"
private const val KEY_SNS_CODE = "snsCode"
private const val KEY_IP_CHECK = "ipCheck"
private const val CLIENT_ID_KEY = "client_id"
private const val KEY_SNS_CLIENT_ID = "sns_client_id"
private const val KEY_SNS_OAUTH_CODE = "sns_oauth_code"
private const val KEY_SNS_TOKEN = "sns_token"
private const val KEY_SNS_ID_TOKEN = "sns_id_token"
private const val RESPONSE_TYPE_KEY = "response_type"
private const val REDIRECT_URI_KEY = "redirect_uri"
private const val STATE_KEY = "state"
private const val KEY_CODE_CHALLENGE = "code_challenge"
private const val CODE_CHALLENGE_METHOD_KEY = "code_challenge_method"
private const val KEY_DOMAIN = "domain"

// Values
private const val INFLOW_MOBILE_APP = "MOBILE_APP"
/**
 * Every authorize request sends ipCheck=N together with inflow=MOBILE_APP.
 */
private const val IP_CHECK_NO = "N"

class AuthApi {
    companion object {

        @JvmStatic
        fun fetchConfig(context: Context, callback: AuthCallback<Void?>?) {
            // The server type chooses the URL from ApiEndpoints when no meta-data override is
            // present.
            val serverType = IxrorioID.getServerType()
            // The manifest meta-data CONFIG_URL_META_DATA, when set, replaces the production host.
            val url = ResourceUtil.getMetaData(context, CONFIG_URL_META_DATA) ?: ApiEndpoints.getConfigUrl(serverType)

            // Request headers
            val headers = HashMap<String?, String?>().apply {
                put("Content-Type", "application/x-www-form-urlencoded")
                put("User-Agent", UserAgentUtil.getUserAgent(null))
            }

            // A new scope is made for each call and is not cancelled here, so the request outlives
            // the caller, and the callback runs on a background thread rather than the main
            // thread.
            CoroutineScope(Dispatchers.Default).launch {
                HttpManager.post(url, headers, null).onSuccess {
                    val body = it
                    Logger.verbose(LOG_TAG, "onSuccess($body)")

                    // error holds the parse problem so that it is reported only if no complete URL
                    // set is available afterwards.
                    var error: Exception? = null
                    try {
                        val jsonObject = JSONObject(body)
                        if (jsonObject.has(VERSION_KEY) && jsonObject.has(URL_KEY)) {
                            Logger.verbose(LOG_TAG, "onSuccess : $body")
                            val urlObject = jsonObject.getJSONObject(URL_KEY)
                            ApiEndpoints.setUrls(context, urlObject)
                        } else {
                            Logger.warn(LOG_TAG, "onError() data : $body")
                            Logger.warn(LOG_TAG, "onError() log : Error from configJson API : There's no key version or url")
                            error = RuntimeException("Error from configJson API : There's no key version or url")
                        }
                    } catch (e: JSONException) {
                        Logger.warn(LOG_TAG, "JSONException : ${e.message}")
                        error = e
                    }

                    // The outcome follows hasAllUrls, not this response alone. URLs saved by an
                    // earlier call keep a malformed body a success, while a well-formed body that
                    // lacks some URLs still ends in onError.
                    callback?.let {
                        if (ApiEndpoints.hasAllUrls(context)) {
                            it.onSuccess(null)
                        } else {
                            Logger.warn(LOG_TAG, "onError() : hasAllUrls() != true")
                            it.onError(error ?: RuntimeException("onError() : hasAllUrls() != true"))
                        }
                    }
                }.onFailure {
                    val error = it
                    Logger.warn(LOG_TAG, "onError($error)")
                    callback?.let {
                        // The same rule applies on transport failure: URLs stored before turn a
                        // failed request into onSuccess(null).
                        if (ApiEndpoints.hasAllUrls(context)) {
                            it.onSuccess(null)
                        } else {
                            it.onError(error as Exception)
                        }
                    }
                }
            }
        }

        /**
         * API for SNS OAuth
         */
        @JvmStatic
        suspend fun authorizeBySnsCode(context: Context, snsCode: String, snsAuthCode: String, state: String, codeChallenge: String, redirectUri: String?): Result<JSONObject>{
            // Parameters
            val parameters = Uri.parse(ApiEndpoints.getUrl(context, "authorizeBySns")).buildUpon().apply {
                // Uri.Builder percent-encodes each appended value, so raw codes and tokens can be
                // passed in.
                appendQueryParameter(INFLOW_KEY, INFLOW_MOBILE_APP)
                appendQueryParameter(KEY_SNS_CODE, snsCode)
                appendQueryParameter(KEY_IP_CHECK, IP_CHECK_NO)
                appendQueryParameter(KEY_SNS_OAUTH_CODE, snsAuthCode)
                appendQueryParameter(RESPONSE_TYPE_KEY, "code")

                // client_id is added only when a configuration is set, and without one the request
                // goes out with no client_id.
                IxrorioID.getConfiguration()?.let { appendQueryParameter(CLIENT_ID_KEY, it.clientId) }

                if (redirectUri != null && redirectUri.isNotBlank()) {
                    appendQueryParameter(REDIRECT_URI_KEY, redirectUri)
                }
                // Blank values are dropped. For example, state "" and codeChallenge "" give a
                // query with no state, code_challenge or code_challenge_method.
                if (!state.isBlank()) {
                    appendQueryParameter(STATE_KEY, state)
                }
                if (!codeChallenge.isBlank()) {
                    appendQueryParameter(KEY_CODE_CHALLENGE, codeChallenge)
                    // The method is fixed to S256 whenever a challenge is sent.
                    appendQueryParameter(CODE_CHALLENGE_METHOD_KEY, "S256")
                }
            }

            return requestJson(parameters.build().toString())
        }

        /**
         * API for SNS token
         *
         * @param domain optional parameter
         */
        @JvmStatic
        suspend fun authorizeBySnsToken(context: Context, snsCode: String, snsClientId: String, snsToken: String, state: String, codeChallenge: String, domain: String?, tokenType: TokenType): Result<JSONObject>{
            // Parameters
            val parameters = Uri.parse(ApiEndpoints.getUrl(context, "authorizeBySns")).buildUpon().apply {
                appendQueryParameter(INFLOW_KEY, INFLOW_MOBILE_APP)
                appendQueryParameter(KEY_SNS_CODE, snsCode)
                appendQueryParameter(KEY_IP_CHECK, IP_CHECK_NO)
                appendQueryParameter(KEY_SNS_CLIENT_ID, snsClientId)
                appendQueryParameter(RESPONSE_TYPE_KEY, "code")
                // Unlike authorizeBySnsCode, state and the challenge are appended even when blank,
                // so an empty state is sent as "state=".
                appendQueryParameter(STATE_KEY, state)
                appendQueryParameter(KEY_CODE_CHALLENGE, codeChallenge)
                appendQueryParameter(CODE_CHALLENGE_METHOD_KEY, "S256")

                IxrorioID.getConfiguration()?.let { appendQueryParameter(CLIENT_ID_KEY, it.clientId) }

                if (domain != null && domain.isNotBlank()) {
                    appendQueryParameter(KEY_DOMAIN, domain)
                }

                // OPEN_ID_TOKEN sends snsToken as sns_id_token, and every other token type sends
                // it as sns_token.
                if (tokenType == TokenType.OPEN_ID_TOKEN) {
                    appendQueryParameter(KEY_SNS_ID_TOKEN,snsToken)
                } else {
                    appendQueryParameter(KEY_SNS_TOKEN, snsToken)
                }
            }

            return requestJson(parameters.build().toString())
        }

        /**
         * Sends uri as a GET with the same two headers fetchConfig uses and parses the body as a
         * JSON object, so a body that is a JSON array or plain text takes the catch branch.
         */
        private suspend fun requestJson(uri: String): Result<JSONObject> {
            // Request headers
            val headers = HashMap<String?, String?>().apply {
                put("Content-Type", "application/x-www-form-urlencoded")
                put("User-Agent", UserAgentUtil.getUserAgent(null))
            }
            // fold keeps both outcomes as a Result, which the authorize functions return to their
            // callers unchanged.
            return HttpManager.get(uri, headers, null).fold(
                onSuccess = {
                    val body = it
                    try {
                        val jsonObject = JSONObject(body)
                        Result.success(jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A body that is not valid JSON becomes a IxrorioIDException with code
                        // 9999; transport failures are passed through unchanged.
                        Result.failure(IxrorioIDException(KEY_DOMAIN, IxrorioIDError.UNKNOWN_ERROR, "Json parsing error: $e"))
                    }
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }

        /**
         * Used by fetchConfig, which always passes null to onSuccess, so success carries no data.
         */
        interface AuthCallback<T> {
            /**
             * Called when a request is success.
             */
            fun onSuccess(data: Void?)

            /**
             * Called when a request is fail.
             */
            fun onError(error: Exception?)
        }
    }
}
