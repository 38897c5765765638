/*
 * Holds a token request's outcome; a non-null error marks a failure.
 */
package com.cynovio.android.push.fcm;

final class TokenResult {
    final String token;
    final Exception error;

    TokenResult(String token, Exception error) {
        this.token = token;
        this.error = error;
    }
}
