package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cynovio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * {@link NotificationImageLoader} is a class that converts bitmap using the url that passed as a parameter.
 */
public class NotificationImageLoader {
    private static final int DEFAULT_HTTP_PARAM = 2;
    private final String url;
    private BitmapLoader loader;

    /**
     * Class constructor.
     *
     * @param url The image url
     */
    public NotificationImageLoader(String url) {
        this.url = url;

        // Only http and https, in any case, go to the network loader; any other scheme, or none (a
        // bare resource name), goes to the resource loader.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            this.loader = new HttpBitmapLoader(DEFAULT_HTTP_PARAM);
        } else {
            this.loader = new ResourceBitmapLoader();
        }
    }

    public Future<Bitmap> loadBitmap(Context context) {
        // Any exception becomes an already-completed future holding null, so callers must handle a
        // null bitmap.
        try {
            return loader.loadBitmap(context, url);

        } catch (Exception e) {
            return Futures.immediate(null);
        }
    }

}
