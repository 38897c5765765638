/*
 * Status code and body, filled once by HttpClient through set. isSuccessful means a 2xx code, so
 * 204 passes and 304 fails.
 */
package com.cynovio.android.http;

public class DefaultHttpResponse {
    private int code;
    private String body;

    void set(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }
}
