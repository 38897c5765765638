package com.pridalio.android.paycologin.http.response.factory;

import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;

import org.json.JSONObject;

/** The whole body as JSON, for the callers that read the server's answer themselves. */
public class JsonHttpResponseFactory implements HttpExecutor.ResponseFactory<JSONObject> {
    @Override
    public ApiResult<JSONObject> create(String body, HttpExecutor.ResponseParser<JSONObject> parser) throws Exception {
        return new ApiResult<>(new JSONObject(body), true, 0, "");
    }
}
