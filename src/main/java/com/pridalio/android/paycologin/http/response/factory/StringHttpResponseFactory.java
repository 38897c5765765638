/*
 * Hands back the raw response body as the result's data, ignoring any parser and marking the
 * result successful with code 0.
 */
package com.pridalio.android.paycologin.http.response.factory;

import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;

public class StringHttpResponseFactory implements HttpExecutor.ResponseFactory<String> {
    @Override
    public ApiResult<String> create(String body, HttpExecutor.ResponseParser<String> parser) {
        return new ApiResult<>(body, true, 0, "");
    }
}
