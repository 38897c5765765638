package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/** Shows the intent's page; a page request for the protocol handler gets its data. Back closes it. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebProtocolHandler handler = (WebProtocolHandler) getIntent().getSerializableExtra("protocolHandler");
        setTitle(getIntent().getStringExtra("actionBarTitle"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String script = handler == null ? null : handler.answer(url);
                if (script != null) {
                    view.evaluateJavascript(script, null);
                }
                return script != null;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
