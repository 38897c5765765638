/*
 * A request is described by its Builder, which collects the method, path, JSON body fields,
 * headers and query pairs. toRequest resolves it against a base URL only when called. The built
 * request keeps the builder itself, so changing the builder after build also changes the request.
 */
package com.pridalio.android.paycologin.http.request;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A request with a JSON body (POST), query parameters and headers. */
public class DefaultHttpRequest implements HttpRequest {
    private final Builder builder;

    private DefaultHttpRequest(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Request toRequest(String baseUrl) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl).newBuilder().addPathSegments(builder.path);
        for (String[] query : builder.queries) {
            url.addQueryParameter(query[0], query[1]);
        }
        // GET carries no body, because OkHttp rejects a body on GET; every other method sends the
        // JSON object, which is "{}" when nothing was added.
        RequestBody body = "GET".equals(builder.method) ? null
                : RequestBody.create(builder.body.toString(), MediaType.get("application/json; charset=utf-8"));
        return new Request.Builder().url(url.build()).headers(builder.headers.build()).method(builder.method, body).build();
    }

    public static class Builder {
        private final String method;
        private String path = "";
        private final JSONObject body = new JSONObject();
        private final Headers.Builder headers = new Headers.Builder();
        /**
         * Kept as ordered pairs, so a repeated name becomes a repeated query parameter, and a null
         * value is added as a bare name.
         */
        private final java.util.List<String[]> queries = new java.util.ArrayList<>();

        public Builder(String method) {
            this.method = method;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder addBody(String name, Object value) throws JSONException {
            body.put(name, value);
            return this;
        }

        /** A null value is sent as an empty header. */
        public Builder addHeader(String name, String value) {
            headers.add(name, value == null ? "" : value);
            return this;
        }

        public Builder addQueryParameter(String name, String value) {
            queries.add(new String[]{name, value});
            return this;
        }

        public DefaultHttpRequest build() {
            return new DefaultHttpRequest(this);
        }
    }
}
