/*
 * Holds a result from the verification server. A custom Parceler writes the token, result code and
 * result message to a Parcel in that order, and create reads them back in the same order.
 */
package com.pridalio.android.hangameid.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * Gamebase 인증 확인 서버의 응답 객체
 */
@Parcelize
data class AuthVerificationResponse(
    val token: String?,
    val resultCode: Int,
    val resultMessage: String
) : Parcelable {
    /**
     * 인증 확인 성공 여부
     */
    fun isSuccess(): Boolean {
        // Only 0 counts as success; any other value, including a negative one, fails.
        return resultCode == 0
    }

    override fun toString(): String {
        return try {
            JSONObject().put("token", token)
                .put("code", resultCode)
                .put("message", resultMessage)
                .put("isSuccess", if (isSuccess()) "true" else "false")
                .toString(2)
        } catch (e: JSONException) {
            "JSONException was occurred : AuthVerificationResponse"
        }
    }

    companion object : Parceler<AuthVerificationResponse> {
        override fun AuthVerificationResponse.write(parcel: Parcel, flags: Int) {
            parcel.writeString(this.token)
            parcel.writeInt(this.resultCode)
            parcel.writeString(this.resultMessage)
        }

        /**
         * orEmpty turns a null string into an empty one, so a token written as null reads back as
         * "".
         */
        override fun create(parcel: Parcel): AuthVerificationResponse =
            AuthVerificationResponse(
                parcel.readString().orEmpty(),
                parcel.readInt(),
                parcel.readString().orEmpty()
            )
    }
}
