/*
 * View binding for the auth WebView screen. inflate loads the layout, and bind looks up the
 * WebView, a FrameLayout and a TitleMenuView by id, so callers get non-null fields or an exception
 * naming the first view not found.
 */
package haab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridalio.android.hangameid.R;
import com.pridalio.android.hangameid.widget.TitleMenuView;

public final class AuthWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final FrameLayout emptyLayout;

  @NonNull
  public final TitleMenuView titleMenuView;

  private AuthWebviewBinding(@NonNull LinearLayout rootView, @NonNull WebView webView,
      @NonNull FrameLayout emptyLayout, @NonNull TitleMenuView titleMenuView) {
    this.rootView = rootView;
    this.webView = webView;
    this.emptyLayout = emptyLayout;
    this.titleMenuView = titleMenuView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while inflating with attach false still lets parent supply layout params; the
    // view is then added by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.com_pridalio_android_ixrorio_auth_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthWebviewBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below, so the return
    // inside is reached only if all three views are found.
    missingId: {
      id = R.id.com_pridalio_android_ixrorio_auth_webview;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_auth_webview_empty;
      FrameLayout emptyLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_title_menu_view;
      TitleMenuView titleMenuView = (TitleMenuView) ViewBindings.findChildViewById(rootView, id);
      if (titleMenuView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException.
      return new AuthWebviewBinding((LinearLayout) rootView, webView, emptyLayout, titleMenuView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
