/*
 * Serves a web page's file input in three steps that subclasses supply. upload receives the page's
 * callback and chooser settings, onActivityResult receives the picker result, and
 * onRequestPermissionsResult relays permission answers. The base class itself only keeps the
 * upload listener.
 */
package com.pridalio.android.gamebase.webview.uploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.pridalio.android.gamebase.webview.WebViewActivity;

/** Answers a web page's file input: picks files and hands their URIs to the page's callback. */
public abstract class FileUploader {
    private final WebViewActivity.UploadListener uploadListener;

    protected FileUploader(Context context, WebViewActivity.UploadListener uploadListener,
                           WebViewActivity.PermissionErrorListener permissionErrorListener) {
        this.uploadListener = uploadListener;
    }

    public WebViewActivity.UploadListener getUploadListener() {
        return uploadListener;
    }

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                    int[] grantResults);

    public abstract void upload(Activity activity, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * The callback is passed in again here, so the base class keeps no callback state between
     * upload and the picker result.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data,
                                          ValueCallback<Uri[]> filePathCallback);
}
