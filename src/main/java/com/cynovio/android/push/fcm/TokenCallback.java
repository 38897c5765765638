/*
 * Receives the outcome of one token request as a TokenResult.
 */
package com.cynovio.android.push.fcm;

interface TokenCallback {
    void onResult(TokenResult result);
}
