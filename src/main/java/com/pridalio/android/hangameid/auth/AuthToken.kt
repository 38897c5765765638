package com.pridalio.android.hangameid.auth

/**
 * 하나게임 계정 토큰 클래스
 */
data class AuthToken(
    val code: String,
    val codeVerifier: String?,
    val snsCode: String
)
