package com.pridalio.android.paycologin.http;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.HttpRequest;

import org.json.JSONObject;

/** Runs a request off the main thread and answers its listener on the main thread. */
public interface HttpExecutor {
    <T> void executeAsync(HttpRequest request, ResponseParser<T> parser, ResponseFactory<T> factory,
                          OnResponseListener<T> listener);

    interface OnResponseListener<T> {
        void onSuccess(ApiResult<T> result);

        void onFailure(Exception e);
    }

    /** Turns the data part of a server answer into a model. */
    interface ResponseParser<T> {
        T parse(JSONObject data) throws Exception;
    }

    /** Turns a response body into a result, with the parser when the factory needs one. */
    interface ResponseFactory<T> {
        ApiResult<T> create(String body, ResponseParser<T> parser) throws Exception;
    }
}
