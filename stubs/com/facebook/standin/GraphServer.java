// Stands for Facebook's Graph API server: an HTTP server on loopback (port 0) that knows the tokens
// the host made (token -> user) and answers GET /{version}/me with that user's id and name. The SDK
// reaches it through its domain setting (FacebookSdk.setFacebookDomain(DOMAIN)); route() maps that
// domain's https URLs to this server.
package com.facebook.standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GraphServer implements AutoCloseable {
    public static final String DOMAIN = "facebook.standin";
    private static volatile GraphServer current;
    private static boolean routed;
    private final Map<String, String[]> users = new ConcurrentHashMap<>(); // token -> id, name
    private final HttpServer server;

    public GraphServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String[] user = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("access_token=")) {
                    user = users.get(URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8));
                }
            }
            String body;
            int status = 200;
            try {
                if (exchange.getRequestURI().getPath().endsWith("/me") && user != null) {
                    body = new JSONObject().put("id", user[0]).put("name", user[1]).toString();
                } else {
                    // Any path other than /me, even with a known token, gets this token error
                    // (code 190), as does an unknown token; Graph API itself serves many more
                    // paths and reports an unknown path with a different error.
                    status = 400;
                    body = new JSONObject().put("error", new JSONObject().put("message", "unknown token or path")
                            .put("type", "OAuthException").put("code", 190)).toString();
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        current = this;
        route();
    }

    /** A token for a user, as Facebook's login would issue it. */
    public String newToken(String userId, String name) {
        // Tokens made here never expire and belong to no app, unlike real Facebook access tokens,
        // which carry an expiry and are tied to one app.
        String token = "fb-" + UUID.randomUUID();
        users.put(token, new String[]{userId, name});
        return token;
    }

    /** Sends https://graph.DOMAIN/... to the running stand-in (once per JVM; other URLs go their usual way). */
    private static synchronized void route() throws IOException {
        if (routed) {
            return;
        }
        URL usual = new URL("https://localhost/"); // keeps the JVM's own https handler for other hosts
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (url.getHost().endsWith(DOMAIN) && current != null) {
                    return new Loopback(url, (HttpURLConnection) new URL("http", "127.0.0.1",
                            current.server.getAddress().getPort(), url.getFile()).openConnection());
                }
                return new URL(usual, url.toString()).openConnection();
            }
        });
        routed = true;
    }

    /** The SDK's connection on the JVM's HTTP client, which can't send a GET in chunked mode (Android's can). */
    private static final class Loopback extends HttpURLConnection {
        /**
         * Only the methods overridden here reach this delegate. Others, such as setConnectTimeout,
         * setReadTimeout or getHeaderFields, act on this wrapper's own fields, so, unlike a real
         * connection, their settings never reach the request and the header map comes back empty.
         */
        private final HttpURLConnection d;

        Loopback(URL url, HttpURLConnection delegate) {
            super(url);
            d = delegate;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }

        @Override
        public void setRequestMethod(String method) throws java.net.ProtocolException {
            d.setRequestMethod(method);
        }

        @Override
        public void setRequestProperty(String key, String value) {
            d.setRequestProperty(key, value);
        }

        @Override
        public String getRequestProperty(String key) {
            return d.getRequestProperty(key);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            d.setDoOutput(doOutput);
        }

        @Override
        public void connect() throws IOException {
            d.connect();
        }

        @Override
        public void disconnect() {
            d.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return d.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return d.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return d.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return d.getResponseCode();
        }

        @Override
        public String getHeaderField(String name) {
            return d.getHeaderField(name);
        }

        @Override
        public String getContentType() {
            return d.getContentType();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
