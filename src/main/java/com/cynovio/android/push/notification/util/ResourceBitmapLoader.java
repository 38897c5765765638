/*
 * Turns an image string into a Bitmap synchronously and returns it in an already completed Future.
 * Strings starting with the Android asset URI prefix are opened from the app's assets with the
 * prefix removed. All other strings are looked up as drawable resource names through
 * NotificationUtils. An asset read failure, or a drawable that is neither a bitmap nor a vector,
 * produces a null bitmap inside the future.
 */
package com.cynovio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.concurrent.Futures;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * The ResourceBitmapLoader loads images from the assets or the drawable resources.
 */
public class ResourceBitmapLoader implements BitmapLoader {

    private final static String ASSET_PREFIX = "file:///android_asset/";
    private static final String TAG = "nncjd";

    private Bitmap decode(Context context, String icon) {
        if (icon.startsWith(ASSET_PREFIX)) {
            return loadFromAssets(context, icon.replace(ASSET_PREFIX, ""));
        }
        return loadFromResources(context, icon);
    }

    private Bitmap loadFromAssets(Context context, String path) {
        // The try-with-resources block closes the stream even when decoding fails. BitmapFactory
        // returns null for data it cannot decode.
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);

        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create image from assets", e);
        }

        return null;
    }

    private Bitmap loadFromResources(Context context, String icon) {
        int id = NotificationUtils.getResourceId(context, icon, "drawable");
        // An id that does not resolve makes getDrawable throw. That exception is not caught here
        // and reaches the caller of loadBitmap.
        Drawable drawable = context.getResources().getDrawable(id, null);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();

        } else if (drawable instanceof VectorDrawable) {
            // The vector is rasterized at its intrinsic size, so a 24x24 vector gives a 24x24
            // ARGB_8888 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must be set before drawing, or the vector would render into an empty
            // area.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        return null;
    }

    @Override
    public Future<Bitmap> loadBitmap(Context context, String imageUrl) {
        Bitmap bitmap = decode(context, imageUrl);
        // The future is complete on return and may hold null.
        return Futures.immediate(bitmap);
    }
}
