/*
 * log only hands a task to the single-thread executor made by start. On that thread, send builds
 * the JSON, adds project name, version, log version and source, and POSTs it. start and execute
 * share the executor under the instance lock.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpClient;

import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends logs as JSON to the collector, one at a time on its own thread once started. The
 * collector URL is the one given, unless {@link LoggerConfig#getForcedUrl()} is set.
 */
public class LogClient {
    private static final String TAG = "CynoVioLogClient";
    private static final int TIMEOUT_MILLIS = 5000;

    private final URL url;
    private final ApiVersion apiVersion;
    private final String apiKey;
    private final String version;
    private ExecutorService executor;

    public LogClient(Context context, String url, ApiVersion apiVersion, String apiKey, String version)
            throws MalformedURLException {
        String forcedUrl = LoggerConfig.getForcedUrl();
        // The forced URL is read only here, so setting it later does not affect a client already
        // built.
        this.url = new URL(forcedUrl != null ? forcedUrl : url);
        this.apiVersion = apiVersion;
        this.apiKey = apiKey;
        this.version = version;
    }

    public synchronized void start() {
        // A second start reuses the same executor, so each client has at most one sending thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void log(final LogData data) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor thread. A failed send is only written to the SDK log
                    // and is not retried.
                    send(data);
                } catch (IOException e) {
                    CynoVioLog.e(TAG, "Failed to send a log.", e);
                }
            }
        });
    }

    /** Runs the task on the client's thread; before start, the task is dropped. */
    protected synchronized void execute(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        }
    }

    protected void send(LogData data) throws IOException {
        JSONObject json = new JSONObject(data);
        // Any failure while adding these fields becomes an IOException, so it ends in log's error
        // handling.
        try {
            json.put("projectName", apiKey).put("projectVersion", version)
                    .put("logVersion", apiVersion.getValue()).put("logSource", "cynovio-android");
        } catch (Exception e) {
            throw new IOException(e);
        }
        DefaultHttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl(url)
                .setMethod("POST")
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setReadTimeout(TIMEOUT_MILLIS)
                .setBody(json.toString())
                .build(), DefaultHttpResponse.class);
        // A non-successful status is a failure: status 500 gives "Collector answered 500".
        if (!response.isSuccessful()) {
            throw new IOException("Collector answered " + response.getCode());
        }
    }
}
