/*
 * Receives the outcome of a token request and the token string.
 */
package com.cynovio.android.push;

public interface RequestTokenCallback {
    void onReceive(PushResult result, String token);
}
