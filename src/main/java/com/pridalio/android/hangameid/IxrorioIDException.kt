package com.pridalio.android.hangameid

import android.util.Log
import haad.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * IxrorioID 에러 객체
 */
open class IxrorioIDException : RuntimeException {
    /**
     * 오류가 발생된 Domain 문자열
     */
    val domain: String

    /**
     * 오류 코드값
     */
    val code: Int

    /**
     * 오류 구조체 생성
     */
    constructor(domain: String, code: Int, format: String, vararg args: Any?) : super(
        String.format(format, *args)
    ) {
        this.domain = domain
        this.code = code
    }

    /**
     * 오류 구조체 생성
     */
    constructor(domain: String, code: Int, message: String?) : super(message) {
        this.domain = domain
        this.code = code
    }

    /**
     * 오류 구조체 생성
     */
    constructor(domain: String, code: Int, cause: Throwable?) : super(cause) {
        this.domain = domain
        this.code = code
    }

    /**
     * 오류 구조체 생성
     */
    constructor(domain: String, code: Int, message: String?, cause: Throwable?) : super(
        message, cause
    ) {
        this.domain = domain
        this.code = code
    }

    /**
     * 하부 오류의 Domain 문자열
     */
    val detailDomain: String?
        get() = (cause as? IxrorioIDException)?.domain

    /**
     * 하부 오류 코드값
     */
    val detailCode: Int
        get() = (cause as? IxrorioIDException)?.code ?: 0

    /**
     * 하부 오류 내용
     */
    val detailMessage: String?
        get() = cause?.message

    /**
     * JSONObject 객체로 변환.
     *
     * @return 오류 정보가 담겨진 JSONObject 객체
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("domain", domain)
            jsonObject.put("code", code)
            // org.json drops a key whose value is null, so "message" is absent when the message is
            // null.
            jsonObject.put("message", message)
            // The "error" object exists only when there is a cause. If the cause is not a
            // IxrorioIDException, its domain is absent and its code is 0, but its message is still
            // used.
            cause?.let {
                val errorObject = JSONObject()
                errorObject.put("domain", detailDomain)
                errorObject.put("code", detailCode)
                errorObject.put("message", detailMessage)
                jsonObject.put("error", errorObject)
            }
        } catch (e: JSONException) {
            // On failure the fields added so far are still returned.
            Logger.error("ContentValues", Log.getStackTraceString(e))
        }
        return jsonObject
    }

    /**
     * JSON 문자열로 변환
     *
     * @return 오류 정보가 담겨진 JSON 문자열
     */
    fun toJsonString(): String {
        val json = toJson().toString()

        return json
    }

    /**
     * 가독성 높은 JSON 문자열로 변환
     *
     * @return 오류 정보가 담겨진 JSON 문자열
     */
    fun toPrettyJsonString(): String? {
        try {
            // Indents by two spaces. Null is returned only if the conversion fails.
            return toJson().toString(2)
        } catch (e: JSONException) {
            Logger.error("ContentValues", Log.getStackTraceString(e))
        }
        return null
    }

    /**
     * toString() 호출에 대한 오버라이딩
     *
     * @return 오류 정보가 담긴 JSON 문자열
     */
    override fun toString(): String {
        // Logging or concatenating the exception gives its JSON form instead of the class name and
        // message.
        return toJsonString()
    }

    /**
     * Fixed value for the serialized form that RuntimeException inherits.
     */
    companion object {
        /**
         * Serial Version
         */
        const val serialVersionUID = 1L
    }
}
