/*
 * Runs one HttpURLConnection request per call. It applies the method and timeouts, writes the body
 * if there is one, reads the response or error stream as UTF-8 text, and stores code and text in a
 * response created by reflection. The connection is disconnected on every path, and I/O errors
 * propagate to the caller.
 */
package com.cynovio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    /** Runs the request and fills a new response of the given type (a DefaultHttpResponse). */
    public static <T> T execute(DefaultHttpRequest request, Class<T> responseType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        try {
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream. That stream can be
            // null, which leaves the body null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The type needs a no-argument constructor and must be DefaultHttpResponse or a
            // subclass; otherwise the cast below fails at runtime.
            T response = responseType.getDeclaredConstructor().newInstance();
            ((DefaultHttpResponse) response).set(code, in == null ? null : read(in));
            return response;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
