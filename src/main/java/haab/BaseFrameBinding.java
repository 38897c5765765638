/*
 * View binding for a layout whose root is itself a FrameLayout. bind wraps the given view without
 * any child lookup, so rootView and frameLayout refer to the same view.
 */
package haab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pridalio.android.hangameid.R;

public final class BaseFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  private BaseFrameBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent only on request, and that request needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.com_pridalio_android_ixrorio_base_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFrameBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup because the root is the bound FrameLayout; a root of any other type
    // throws ClassCastException here.
    FrameLayout frameLayout = (FrameLayout) rootView;

    return new BaseFrameBinding((FrameLayout) rootView, frameLayout);
  }
}
