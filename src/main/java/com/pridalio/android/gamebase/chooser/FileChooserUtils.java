package com.pridalio.android.gamebase.chooser;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

/** Reads a web page's file-chooser request and the picker's result. */
public final class FileChooserUtils {
    private FileChooserUtils() {
    }

    /** The page's accepted MIME types, without blanks. */
    public static List<String> getAcceptTypes(WebChromeClient.FileChooserParams params) {
        List<String> types = new ArrayList<>();
        if (params != null && params.getAcceptTypes() != null) {
            for (String type : params.getAcceptTypes()) {
                if (type != null && !type.trim().isEmpty()) {
                    types.add(type.trim());
                }
            }
        }
        return types;
    }

    /** Every picked item of a multiple pick, else the single result. */
    public static Uri[] getResultUris(ClipData clipData, int resultCode, Intent data) {
        if (clipData == null) {
            return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        }
        Uri[] uris = new Uri[clipData.getItemCount()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = clipData.getItemAt(i).getUri();
        }
        return uris;
    }
}
