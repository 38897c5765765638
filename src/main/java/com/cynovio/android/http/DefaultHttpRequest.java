/*
 * Request description built by the builder and read by HttpClient through package-private fields.
 * The method defaults to GET and the timeouts default to 0, which HttpURLConnection treats as no
 * timeout. The URL has to be set, because HttpClient opens it directly.
 */
package com.cynovio.android.http;

import java.net.URL;

public class DefaultHttpRequest {
    final URL url;
    final String method;
    final int connectTimeout;
    final int readTimeout;
    final String body;

    private DefaultHttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private URL url;
        private String method = "GET";
        private int connectTimeout;
        private int readTimeout;
        private String body;

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Milliseconds; HttpURLConnection rejects negative values.
         */
        public Builder setConnectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /** A JSON body, sent with POST. */
        public Builder setBody(String body) {
            // HttpClient writes any non-null body as UTF-8 JSON.
            this.body = body;
            return this;
        }

        public DefaultHttpRequest build() {
            return new DefaultHttpRequest(this);
        }
    }
}
