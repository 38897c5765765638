package com.pridalio.android.paycologin.http.request;

import okhttp3.Request;

public interface HttpRequest {
    /** The request against the given base URL. */
    Request toRequest(String baseUrl);
}
