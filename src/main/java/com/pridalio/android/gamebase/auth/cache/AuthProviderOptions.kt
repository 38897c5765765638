package com.pridalio.android.gamebase.auth.cache

/** What an IdP adapter tells about itself beyond the AuthProvider members; none yet. */
class AuthProviderOptions
