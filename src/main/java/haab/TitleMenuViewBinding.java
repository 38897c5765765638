/*
 * View binding for the title bar layout. inflate loads it, and bind resolves eight child views by
 * id in a fixed order and throws a NullPointerException naming the first one missing. The root
 * itself must be a RelativeLayout. Callers therefore get either a binding whose fields are all
 * non-null or an exception.
 */
package haab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridalio.android.hangameid.R;

/**
 * Holds the root and eight children, and each is non-null once bind returns.
 */
public final class TitleMenuViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final TextView centerTitle;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final RelativeLayout rightIconLayout;

  @NonNull
  public final RelativeLayout titleBarLayout;

  @NonNull
  public final RelativeLayout leftIconLayout;

  private TitleMenuViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView centerIcon,
      @NonNull LinearLayout centerLayout, @NonNull TextView centerTitle,
      @NonNull ImageView leftIcon, @NonNull ImageView rightIcon,
      @NonNull RelativeLayout rightIconLayout, @NonNull RelativeLayout titleBarLayout,
      @NonNull RelativeLayout leftIconLayout) {
    this.rootView = rootView;
    this.centerIcon = centerIcon;
    this.centerLayout = centerLayout;
    this.centerTitle = centerTitle;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.rightIconLayout = rightIconLayout;
    this.titleBarLayout = titleBarLayout;
    this.leftIconLayout = leftIconLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleMenuViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while inflating with attach false lets it supply layout params; the view is
    // added by hand afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.com_pridalio_android_ixrorio_title_menu_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleMenuViewBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id for the error message.
    int id;
    // Lookups run in a fixed order: the center views, then the left and right icons, then the
    // layouts. That order decides which id is reported when several are missing.
    missingId: {
      id = R.id.com_pridalio_android_ixrorio_main_center_icon;
      ImageView centerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_main_center_layout;
      LinearLayout centerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_main_center_title;
      TextView centerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (centerTitle == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_main_left_icon;
      ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_main_right_icon;
      ImageView rightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_main_right_icon_layout;
      RelativeLayout rightIconLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightIconLayout == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_titlebar_layout;
      RelativeLayout titleBarLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleBarLayout == null) {
        break missingId;
      }

      id = R.id.com_pridalio_android_ixrorio_titlebar_left_button_layout;
      RelativeLayout leftIconLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftIconLayout == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root must be a RelativeLayout or the cast
      // throws ClassCastException.
      return new TitleMenuViewBinding((RelativeLayout) rootView, centerIcon, centerLayout,
          centerTitle, leftIcon, rightIcon, rightIconLayout, titleBarLayout, leftIconLayout);
    }
    // getResourceName returns "package:type/entry", for example one ending in
    // "id/com_pridalio_android_ixrorio_main_left_icon".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name, such as "Missing
    // required view with ID: " followed by a name ending in
    // "id/com_pridalio_android_ixrorio_main_center_icon".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
