/*
 * Runs a named page function in a WebView by loading a javascript: URL.
 */
package com.pridalio.android.paycologin.util;

import android.webkit.WebView;

import org.json.JSONObject;

public class JavascriptInvoker {
    /** Calls the page's function with the arguments as quoted strings. */
    public static void invoke(WebView webView, String callbackName, Object[] args) {
        StringBuilder script = new StringBuilder("javascript:").append(callbackName).append('(');
        for (int i = 0; i < args.length; i++) {
            // Every argument is String.valueOf'd and JSON-quoted, so {"a", 5} gives cb("a","5");
            // and null becomes "null".
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(String.valueOf(args[i])));
        }
        webView.loadUrl(script.append(");").toString());
    }
}
