/*
 * Fetches images over HTTP on a fixed thread pool and decodes each response body into a Bitmap
 * inside a Future that the caller waits on.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Downloads images on a pool of the given number of threads. */
public class HttpBitmapLoader implements BitmapLoader {
    private final ExecutorService executor;

    /**
     * threads sets how many downloads can run at once; further submissions wait in the pool's
     * queue.
     */
    public HttpBitmapLoader(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    @Override
    public Future<Bitmap> loadBitmap(Context context, final String url) {
        // A bad URL or an IO failure is thrown inside the task and surfaces as an
        // ExecutionException from Future.get; decodeStream returns null for data it cannot decode.
        return executor.submit(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5000 ms, so a stalled server fails the task within seconds instead
            // of holding a pool thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        });
    }
}
