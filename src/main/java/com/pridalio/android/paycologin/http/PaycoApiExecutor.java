/*
 * Runs an HttpRequest on OkHttp's background threads against the base URL given at construction,
 * and reports back on the main thread through UiThreadHelper on every path. The factory turns the
 * body into an ApiResult, with the parser passed along. Failures in building the request, in the
 * network, from a non-2xx status or in parsing all reach onFailure.
 */
package com.pridalio.android.paycologin.http;

import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.util.UiThreadHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class PaycoApiExecutor implements HttpExecutor {
    /**
     * One client is shared by all executors, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String baseUrl;

    public PaycoApiExecutor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public <T> void executeAsync(HttpRequest request, final ResponseParser<T> parser, final ResponseFactory<T> factory,
                                 final OnResponseListener<T> listener) {
        try {
            CLIENT.newCall(request.toRequest(baseUrl)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UiThreadHelper.runOnUiThread(() -> listener.onFailure(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the response on every path, including when the
                    // factory throws.
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("HTTP " + r.code() + " " + call.request().url().encodedPath());
                        }
                        ApiResult<T> result = factory.create(r.body().string(), parser);
                        UiThreadHelper.runOnUiThread(() -> listener.onSuccess(result));
                    } catch (Exception e) {
                        UiThreadHelper.runOnUiThread(() -> listener.onFailure(e));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as a null or malformed base URL,
            // so the listener still gets an answer.
            UiThreadHelper.runOnUiThread(() -> listener.onFailure(e));
        }
    }
}
