/*
 * Receives the outcome of a token query and any token info returned.
 */
package com.cynovio.android.push;

public interface QueryTokenInfoCallback {
    void onQuery(PushResult result, TokenInfo tokenInfo);
}
