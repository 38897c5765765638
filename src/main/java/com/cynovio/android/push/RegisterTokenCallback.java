/*
 * Told a registration's result and token info; CynoVioPushInstance allows null info.
 */
package com.cynovio.android.push;

public interface RegisterTokenCallback {
    void onRegister(PushResult result, TokenInfo tokenInfo);
}
