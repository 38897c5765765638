/*
 * Shows a page in its own activity, styled by the configuration from the intent and run by the
 * shared web view manager. onCreate wires the bar buttons, applies the configuration, registers
 * with the manager, lets the manager set up and load the WebView, then installs a chrome client
 * for file choosers. A chooser's callback stays in filePathCallback until the picker's result
 * reaches onActivityResult. onDestroy tells the manager before destroying the WebView.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.webview.uploader.FileUploader;
import com.pridalio.android.gamebase.webview.uploader.MediaUploader;

/**
 * The in-app web view: a navigation bar (back, title, close) over a WebView that the web view
 * manager binds. Back goes back in the page's history and closes at its first page; a file input
 * on the page opens the media picker.
 */
public class WebViewActivity extends Activity {
    /**
     * Intent keys for the page URL and a serializable configuration, both read in onCreate.
     */
    public static final String EXTRA_URL = "com.pridalio.android.gamebase.webview.url";
    public static final String EXTRA_CONFIGURATION = "com.pridalio.android.gamebase.webview.configuration";

    public interface UploadListener {
        void onUploadFinished();
    }

    public interface PermissionErrorListener {
    }

    private WebViewManager manager;
    private WebView webView;
    private FileUploader uploader;
    /**
     * The page's pending file-chooser callback, set in onShowFileChooser and set back to null by
     * the listener given to MediaUploader.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamebase_webview);
        webView = findViewById(R.id.gamebase_webview);
        // The back button calls onBackPressed, so the button and the Back key behave alike.
        findViewById(R.id.gamebase_webview_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.gamebase_webview_close).setOnClickListener(v -> finish());
        // A missing configuration extra arrives as null, and apply then leaves the layout's
        // defaults.
        apply((GamebaseWebViewConfiguration) getIntent().getSerializableExtra(EXTRA_CONFIGURATION));

        uploader = new MediaUploader(this, () -> filePathCallback = null, new PermissionErrorListener() {
        });
        manager = GamebaseCore.getInstance().getWebViewManager();
        // onCreated comes before binding: the manager finishes any view it still tracks and
        // records this one, so a page's dismiss link closes this activity.
        manager.onCreated(this);
        manager.bindWebView(webView, getIntent().getStringExtra(EXTRA_URL));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true takes over the chooser; the WebView API expects the callback to
                // be answered, here through the uploader.
                filePathCallback = callback;
                uploader.upload(WebViewActivity.this, callback, params);
                return true;
            }
        });
    }

    private void apply(GamebaseWebViewConfiguration configuration) {
        // Each option is applied only when set: a zero color or image resource, or a height of
        // zero or less, keeps the layout's value.
        if (configuration == null) {
            return;
        }
        View bar = findViewById(R.id.gamebase_webview_navigation_bar);
        TextView title = findViewById(R.id.gamebase_webview_title);
        ImageButton back = findViewById(R.id.gamebase_webview_back);
        ImageButton close = findViewById(R.id.gamebase_webview_close);
        setRequestedOrientation(configuration.getScreenOrientation());
        title.setText(configuration.getTitleText());
        // Hiding the bar removes its space (GONE), while a hidden back button keeps its slot
        // (INVISIBLE).
        bar.setVisibility(configuration.isNavigationBarVisible() ? View.VISIBLE : View.GONE);
        back.setVisibility(configuration.isBackButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        if (configuration.getNavigationBarHeight() > 0) {
            // The height is in dp, so 56 dp on a device with density 2.625 gives 147 pixels.
            bar.getLayoutParams().height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    configuration.getNavigationBarHeight(), getResources().getDisplayMetrics()));
        }
        if (configuration.getBackButtonImageResource() != 0) {
            back.setImageResource(configuration.getBackButtonImageResource());
        }
        if (configuration.getCloseButtonImageResource() != 0) {
            close.setImageResource(configuration.getCloseButtonImageResource());
        }
        if (configuration.isFixedFontSize()) {
            // A fixed 100 percent text zoom ignores the system font-size setting.
            webView.getSettings().setTextZoom(100);
        }
        // The short-edges cutout mode exists only from API 28 (P), so older versions skip it even
        // when it is requested.
        if (configuration.isRenderOutsideSafeArea() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (configuration.getNavigationBarColor() != 0) {
            bar.setBackgroundColor(configuration.getNavigationBarColor());
        }
        if (configuration.getNavigationBarTitleColor() != 0) {
            title.setTextColor(configuration.getNavigationBarTitleColor());
        }
        if (configuration.getNavigationBarIconTintColor() != 0) {
            // One tint colors both the back and close icons.
            back.setColorFilter(configuration.getNavigationBarIconTintColor());
            close.setColorFilter(configuration.getNavigationBarIconTintColor());
        }
        if (configuration.getCutoutAreaColor() != 0) {
            getWindow().getDecorView().setBackgroundColor(configuration.getCutoutAreaColor());
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first: after going from A to B, the first press shows A
        // and the second finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending chooser callback is handed over and may be null when no chooser is waiting.
        uploader.onActivityResult(requestCode, resultCode, data, filePathCallback);
    }

    @Override
    protected void onDestroy() {
        // The manager goes first, so it runs the close callback and clears its state before the
        // WebView is destroyed; it ignores the call if another activity has already replaced this
        // one.
        manager.onDestroyed(this);
        webView.destroy();
        super.onDestroy();
    }
}
