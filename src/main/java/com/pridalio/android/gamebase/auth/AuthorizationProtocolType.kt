package com.pridalio.android.gamebase.auth

/** How an IdP's credential was obtained, as AuthCredential.getAuthorizationProtocol() names it. */
enum class AuthorizationProtocolType { oidc }
