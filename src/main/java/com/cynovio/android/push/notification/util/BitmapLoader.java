/*
 * Contract for fetching an image from a URL asynchronously, as a Future.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface BitmapLoader {
    Future<Bitmap> loadBitmap(Context context, String url);
}
